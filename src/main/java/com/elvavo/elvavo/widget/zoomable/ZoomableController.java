package com.elvavo.elvavo.widget.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The zoom and pan of a ZoomableDraweeView as a matrix over the view's own bounds: scale between
 * 1 (the whole picture) and a maximum, translation kept so the zoomed picture always covers the
 * view.
 */
public class ZoomableController {

    private static final float MAX_SCALE = 4f;

    private final Matrix transform = new Matrix();
    private final RectF viewBounds = new RectF();
    private final RectF mapped = new RectF();
    private final float[] values = new float[9];

    void setViewBounds(float width, float height) {
        viewBounds.set(0, 0, width, height);
        limit();
    }

    /** Back to the unzoomed picture. */
    public void reset() {
        transform.reset();
    }

    public Matrix getTransform() {
        return transform;
    }

    public float getScaleFactor() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public boolean isIdentity() {
        return transform.isIdentity();
    }

    /** Multiplies the scale by factor around the focus point (view coordinates). */
    public void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScaleFactor();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        transform.postScale(target / scale, target / scale, focusX, focusY);
        limit();
    }

    /** Sets the scale to target, keeping the focus point where it is. */
    public void zoomTo(float target, float focusX, float focusY) {
        zoomBy(target / getScaleFactor(), focusX, focusY);
    }

    /** Moves the picture by the given distance; returns true when it moved. */
    public boolean panBy(float dx, float dy) {
        transform.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        transform.postTranslate(dx, dy);
        limit();
        transform.getValues(values);
        return x != values[Matrix.MTRANS_X] || y != values[Matrix.MTRANS_Y];
    }

    /** True when the picture can still move so as to show more of its side in the direction. */
    public boolean canScrollHorizontally(int direction) {
        mapCurrent();
        return direction < 0 ? mapped.left < viewBounds.left - 0.5f : mapped.right > viewBounds.right + 0.5f;
    }

    public boolean canScrollVertically(int direction) {
        mapCurrent();
        return direction < 0 ? mapped.top < viewBounds.top - 0.5f : mapped.bottom > viewBounds.bottom + 0.5f;
    }

    private void mapCurrent() {
        transform.mapRect(mapped, viewBounds);
    }

    /** Keeps the zoomed picture over the whole view: no empty margin on any side. */
    private void limit() {
        mapCurrent();
        float dx = 0;
        float dy = 0;
        if (mapped.left > viewBounds.left) {
            dx = viewBounds.left - mapped.left;
        } else if (mapped.right < viewBounds.right) {
            dx = viewBounds.right - mapped.right;
        }
        if (mapped.top > viewBounds.top) {
            dy = viewBounds.top - mapped.top;
        } else if (mapped.bottom < viewBounds.bottom) {
            dy = viewBounds.bottom - mapped.bottom;
        }
        transform.postTranslate(dx, dy);
    }
}
