package com.elvavo.elvavo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.elvavo.elvavo.utils.BitmapWrapper;

/**
 * An image that fits the view and can be pinched to zoom (between the fitted size and four times
 * it), panned while zoomed, and double-tapped back to fit. The zoom mode limits pinching; touch
 * handling as a whole can be switched off (as while a pager swipes). A listener hears when a pinch
 * goes past the fitted size (in or out) and the scale before and after each pinch.
 */
public class ImageViewTouch extends AppCompatImageView {

    public interface OnOverZoomListener {
        /**
         * @param zoomedIn true when pinching in beyond the fitted picture, false when pinching
         *                 out below it
         */
        void onOverZoom(boolean zoomedIn);

        void onZoomComplete(float initialScale, float currentScale);
    }

    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private ZoomMode zoomMode = ZoomMode.ALLOW;
    private boolean touchListenersEnabled = true;
    private OnOverZoomListener overZoomListener;
    private float scaleAtGestureStart = 1f;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setZoomMode(ZoomMode mode) {
        zoomMode = mode == null ? ZoomMode.DISABLED : mode;
    }

    public void setTouchListenersEnabled(boolean enabled) {
        touchListenersEnabled = enabled;
    }

    public void setOnOverZoomListener(OnOverZoomListener listener) {
        overZoomListener = listener;
    }

    public void setImageBitmapWrapper(BitmapWrapper wrapper) {
        setImageBitmap(wrapper != null ? wrapper.bitmap : null);
    }

    /**
     * The zoom relative to the fitted picture (1 = fitted).
     */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * True when a touch may go to a parent (a pager): the picture is not zoomed in.
     */
    public boolean canPassTouch(MotionEvent event) {
        return getScale() <= 1.01f;
    }

    /**
     * Back to the fitted picture.
     */
    public void resetZoom(boolean animate) {
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before this class's fields exist.
        if (zoomMatrix == null) {
            return;
        }
        zoomMatrix.reset();
        fitBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    /** Centres the picture inside the view, as large as fits. */
    private void fitBase() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Keeps a zoomed picture from leaving gaps at the view's edges. */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        m.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchListenersEnabled) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaleAtGestureStart = getScale();
            return zoomMode != ZoomMode.DISABLED;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (zoomMode == ZoomMode.ALLOW_ONLY_OUT && factor > 1f) {
                return true;
            }
            float current = getScale();
            float target = Math.max(1f, Math.min(MAX_ZOOM, current * factor));
            if (overZoomListener != null && current * factor > 1f && current <= 1f) {
                overZoomListener.onOverZoom(true);
            } else if (overZoomListener != null && current * factor < 1f && current > 1f) {
                overZoomListener.onOverZoom(false);
            }
            float applied = target / current;
            zoomMatrix.postScale(applied, applied, detector.getFocusX(), detector.getFocusY());
            keepInBounds();
            applyMatrix();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (overZoomListener != null) {
                overZoomListener.onZoomComplete(scaleAtGestureStart, getScale());
            }
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getScale() <= 1f) {
                return false;
            }
            zoomMatrix.postTranslate(-distanceX, -distanceY);
            keepInBounds();
            applyMatrix();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (zoomMode == ZoomMode.DISABLED || getScale() <= 1f) {
                return false;
            }
            resetZoom(true);
            return true;
        }
    }

    /**
     * What pinching may do to an ImageViewTouch: zoom both ways, only zoom out (back towards the
     * fitted picture), or nothing.
     */
    public enum ZoomMode {
        ALLOW,
        ALLOW_ONLY_OUT,
        DISABLED
    }
}
