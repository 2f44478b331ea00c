/*
 * Turns touch events into drag and pinch-zoom calls on a Delegate that owns the image. On first
 * finger down it records the touch point, the delegate's scale and the image position. Later moves
 * report totals measured from that record rather than step by step. A second finger farther than
 * the touch slop switches to zoom around the fingers' midpoint, and lifting any finger ends the
 * gesture until the next first-finger down.
 */
package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class CropImageViewTouchListener implements View.OnTouchListener {
    enum Mode { NONE, DRAG, ZOOM }
    /**
     * Each callback gets the position recorded at gesture start plus a total offset or scale
     * factor, so the delegate computes the new state from that fixed origin.
     */
    public interface Delegate {
        float getScale();
        void zoomImage(final Point imagePosition, final float originalScale, final float scale, final Point midPoint);
        void translateImage(final Point imagePosition, final int offsetX, final int offsetY);
        Point getPosition();
    }

    private final Delegate delegate;

    /**
     * Minimum distance between two fingers, in pixels scaled for screen density, before a
     * two-finger touch counts as a zoom.
     */
    private final float touchSlop;

    private Mode mode = Mode.NONE;
    private PointF startPoint = new PointF();
    private Point zoomCenter = new Point();
    private float spacing = 1;
    private float startScale;

    private Point imagePosition = new Point();

    public CropImageViewTouchListener(final Context context, final Delegate listener) {
        delegate = listener;

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (delegate != null) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startPoint.set(event.getX(), event.getY());
                    mode = Mode.DRAG;
                    startScale = delegate.getScale();
                    imagePosition.set(delegate.getPosition().x, delegate.getPosition().y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    spacing = getSpacing(event);
                    // When the fingers are too close, mode stays as it was, so a drag in progress
                    // keeps dragging.
                    if (spacing > touchSlop) {
                        updateMidPoint(zoomCenter, event);
                        mode = Mode.ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    mode = Mode.NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.DRAG) {
                        dragBy(event);
                    } else if (mode == Mode.ZOOM) {
                        final float newDist = getSpacing(event);
                        if (newDist > 10f) {
                            zoomTo(newDist);
                        }
                    }
                    break;
            }
        }
        // Returning true on every event, even with no delegate, keeps the rest of the gesture's
        // MOVE and UP events coming to this listener.
        return true;
    }

    private void zoomTo(float newDist) {
        // The factor is relative to the finger distance at zoom start: 200 px growing to 300 px
        // gives 1.5, and shrinking to 100 px gives 0.5.
        float scale = newDist / spacing;
        delegate.zoomImage(imagePosition, startScale, scale, zoomCenter);
    }

    private void dragBy(MotionEvent event) {
        // The offset is a total from the first-finger-down point, and the int cast truncates
        // toward zero, so 12.7 becomes 12 and -3.4 becomes -3.
        float offsetX = event.getX() - startPoint.x;
        float offsetY = event.getY() - startPoint.y;
        delegate.translateImage(imagePosition, (int)offsetX, (int)offsetY);
    }

    private float getSpacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1: (0,0) and (30,40) give 50.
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
