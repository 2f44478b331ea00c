package com.elvavo.elvavo.ui.crop;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Same gesture handling as CropImageViewTouchListener. Offsets and scales are measured from the
 * state captured at ACTION_DOWN.
 */
final class ScaleImageViewTouchListener implements View.OnTouchListener {
    enum Mode { NONE, DRAG, ZOOM }
    public interface Delegate {
        float getScale();
        void zoomImage(final Point imagePosition, final float originalScale, final float scale, final Point midPoint);
        void translateImage(final Point imagePosition, final int offsetX, final int offsetY);
        Point getPosition();
    }

    private Mode mode;
    private PointF startPoint = new PointF();
    private Delegate delegate;
    private Point zoomCenter = new Point();
    private float spacing;
    private float startScale;
    private float touchSlop;

    private Point imagePosition = new Point();

    void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (delegate != null) {
            // Masking strips the pointer index, so a second finger at any index still matches
            // ACTION_POINTER_DOWN.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startPoint.set(event.getX(), event.getY());
                    mode = Mode.DRAG;
                    startScale = delegate.getScale();
                    imagePosition.set(delegate.getPosition().x, delegate.getPosition().y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    spacing = getSpacing(event);
                    // Fingers closer than touchSlop keep drag mode, and zoom starts only with
                    // nonzero spacing.
                    if (spacing > touchSlop) {
                        updateMidPoint(zoomCenter, event);
                        mode = Mode.ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture until the next ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                    mode = Mode.NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.DRAG) {
                        dragBy(event);
                    } else if (mode == Mode.ZOOM) {
                        final float newDist = getSpacing(event);
                        // Spacings of 10px or less are skipped, so nearly touching fingers send no
                        // scale.
                        if (newDist > 10f) {
                            zoomTo(newDist);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    private void zoomTo(float newDist) {
        // For example, fingers moving from 200px to 300px apart give 1.5, applied against
        // startScale.
        float scale = newDist / spacing;
        delegate.zoomImage(imagePosition, startScale, scale, zoomCenter);
    }

    private void dragBy(MotionEvent event) {
        // Measured from the ACTION_DOWN point, not the last move, and truncated to int.
        float offsetX = event.getX() - startPoint.x;
        float offsetY = event.getY() - startPoint.y;
        delegate.translateImage(imagePosition, (int)offsetX, (int)offsetY);
    }

    private float getSpacing(MotionEvent event) {
        // Requires at least two pointers in the event.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) x * x + y * y);
    }

    private void updateMidPoint(Point p, MotionEvent event) {
        int x = (int) ((event.getX(0) + event.getX(1)) / 2);
        int y = (int) ((event.getY(0) + event.getY(1)) / 2);
        p.set(x, y);
    }
}
