package com.elvavo.elvavo.ui.crop;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Turns pan and pinch gestures into applyTransform calls, which clamp both scale and offset.
 */
class CropImageView$PanZoomDelegate implements CropImageViewTouchListener.Delegate {
    final CropImageView view;

    CropImageView$PanZoomDelegate(CropImageView view) {
        this.view = view;
    }

    @Override
    public void translateImage(Point position, int dx, int dy) {
        if (view.hasBitmap()) {
            view.applyTransform(view.scale, position.x + dx, position.y + dy);
        }
    }

    @Override
    public void zoomImage(Point position, float startScale, float factor, Point focus) {
        Bitmap bitmap = view.getBitmap();
        if (bitmap != null) {
            RectF pre = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Keeps the pinch focus fixed on screen. The focus is converted to image coordinates
            // at startScale, then placed back under the focus at newScale. With focus 500,
            // position 100, startScale 2 and newScale 3, the image point is 200 and the new
            // translation is 500 - 600 = -100.
            float newScale = view.clampScale(startScale * factor);

            view.drawMatrix.set(view.baseMatrix);
            view.drawMatrix.mapRect(pre);
            float focusX = (focus.x - position.x) / startScale;
            float focusY = (focus.y - position.y) / startScale;
            float translateX = focus.x - focusX * newScale;
            float translateY = focus.y - focusY * newScale;
            view.applyTransform(newScale, (int) translateX, (int) translateY);
        }
    }

    @Override
    public float getScale() {
        return view.scale;
    }

    @Override
    public Point getPosition() {
        // Returns the live offset field, not a copy, so later transforms change what the caller
        // holds.
        return view.offset;
    }
}
