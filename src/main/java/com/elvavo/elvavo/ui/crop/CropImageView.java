/*
 * Shows a bitmap through a matrix made of a rotation (baseMatrix), then a uniform scale, then an
 * integer offset, and draws an overlay around a centred crop rectangle sized from the aspect
 * ratio. updateLayout recomputes the crop rectangle, the overlay and the allowed scale range when
 * the size, aspect, shape, scale factor or bitmap changes, then reapplies the current transform.
 * Transforms go through applyTransform, which clamps the scale and moves the offset so the scaled
 * image covers cropRect. Touch gestures arrive through PanZoomDelegate, and getScaledCropRect maps
 * cropRect back into bitmap coordinates.
 */
package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvetra.wispiapp.style.R;
import android.view.ViewTreeObserver;

public class CropImageView extends AppCompatImageView {

    /**
     * In view pixels, rewritten in place by layoutOverlay.
     */
    private Rect cropRect = new Rect();
    private int aspectX = 1;
    private int aspectY = 1;
    private OverlayShape overlayShape = OverlayShape.RECTANGULAR;
    private int borderPadding;
    private int overlayColor;
    private Overlay overlay = null;
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private float initialScale = 1.0f;
    private int rotation;
    /**
     * scale, offset and both matrices are package-visible so PanZoomDelegate can read and drive
     * them.
     */
    float scale = 1.0f;
    /**
     * maxScale is minScale times this, so the default allows zooming to twice the scale that just
     * fills the crop rectangle.
     */
    private float scaleFactor = 2f;
    Point offset = new Point();
    /**
     * baseMatrix holds only the rotation. drawMatrix is rebuilt from it on each transform.
     */
    Matrix baseMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();
    private CropImageViewTouchListener.Delegate touchDelegate = new PanZoomDelegate(this);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        // Defaults are 20 dp of padding around the crop rectangle and a translucent black (alpha
        // 0x55) overlay.
        this.borderPadding = (int) a.getDimension(1, Utils.dpToPx(context, 20));
        this.overlayColor = a.getColor(0, 0x55000000);
        a.recycle();

        setupView();
    }

    public void setupView() {
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new CropImageViewTouchListener(getContext(), touchDelegate));

        // Runs updateLayout once the first layout has given the view a real size.
        getViewTreeObserver().addOnGlobalLayoutListener(new InitialLayoutListener(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (overlay != null && hasBitmap()) {
            overlay.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateLayout();
    }

    public void setAspectRatio(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;

        updateLayout();
    }

    public void setOverlayShape(OverlayShape shape) {
        this.overlayShape = shape;

        updateLayout();
    }

    public void setBitmap(final Bitmap bitmap, int rotation) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
            // Example for 90° on a 400x300 bitmap: shift the centre (200,150) to the origin,
            // rotate, then shift by (150,200). The image then spans 0..300 by 0..400, starting at
            // the origin.
            this.rotation = rotation % 360;
            baseMatrix.reset();

            if (bitmap != null && this.rotation != 0) {
                final float centerX = bitmap.getWidth() / 2;
                final float centerY = bitmap.getHeight() / 2;
                final int preWidth;
                final int preHeight;

                if ((rotation / 90) % 2 != 0) {
                    preWidth = bitmap.getHeight();
                    preHeight = bitmap.getWidth();
                } else {
                    preWidth = bitmap.getWidth();
                    preHeight = bitmap.getHeight();
                }

                baseMatrix.preTranslate(-centerX, -centerY);
                baseMatrix.postRotate(this.rotation);
                baseMatrix.postTranslate(preWidth / 2, preHeight / 2);
            }

            updateLayout();

        } else {
            // Clearing the image makes updateLayout reset the scales to 1 and drop the overlay.
            setImageBitmap(bitmap);
            updateLayout();
        }
    }

    public float getMinScale() {
        return minScale;
    }

    public float getInitialScale() {
        return initialScale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Keeps the current offset. applyTransform re-clamps it for the new size.
     */
    public void setScale(float newScale) {
        if (hasBitmap()) {
            applyTransform(clampScale(newScale), offset.x, offset.y);
        }
    }

    public void setScaleFactor(float factor) {
        this.scaleFactor = factor;

        updateLayout();
    }

    /**
     * Undoes offset and scale to get coordinates in the rotated bitmap, then multiplies by
     * targetScale. Example: offset.x -100, cropRect.left 40, scale 0.5, targetScale 2 gives
     * (100+40)/0.5*2 = 560. Returns null with no bitmap.
     */
    public Rect getScaledCropRect(float targetScale) {
        Bitmap bitmap = getBitmap();

        if (bitmap != null) {
            float newLeft = (0 - offset.x + cropRect.left) / scale;
            float newTop = (0 - offset.y + cropRect.top) / scale;
            float newRight = (0 - offset.x + cropRect.right) / scale;
            float newBottom = (0 - offset.y + cropRect.bottom) / scale;
            return new Rect((int) (newLeft * targetScale),
                    (int) (newTop * targetScale),
                    (int) (newRight * targetScale),
                    (int) (newBottom * targetScale));
        }
        return null;
    }

    public void centerCrop() {
        if (hasBitmap()) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postScale(scale, scale);
            Bitmap bitmap = getBitmap();
            RectF scaled = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawMatrix.mapRect(scaled);

            // Centres the image on the crop rectangle. Example: crop 40..640 (600 wide) and scaled
            // width 900 give x = 40 - 150 = -110.
            float x = cropRect.left - ((scaled.width() - cropRect.width()) / 2);
            float y = cropRect.top - ((scaled.height() - cropRect.height()) / 2);

            applyTransform(scale, (int) x, (int) y);
        }
    }

    final Bitmap getBitmap() {
        Bitmap bitmap = null;
        Drawable drawable = getDrawable();

        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * Checks only that the drawable is a BitmapDrawable.
     */
    public boolean hasBitmap() {
        boolean has;
        Drawable drawable = getDrawable();
        has = (drawable != null && drawable instanceof BitmapDrawable);
        return has;
    }

    final void updateLayout() {
        Rect displayRect = new Rect();
        Bitmap bitmap = getBitmap();

        // The assignments inside the condition fill displayRect with the view size. A zero width
        // or height means the view is not laid out yet, so the reset branch runs.
        if (bitmap != null && (displayRect.right = getWidth()) != 0 && (displayRect.bottom = getHeight()) != 0) {
            layoutOverlay();
            computeScales(bitmap, baseMatrix, cropRect, displayRect);
            // The range may have changed, so the old scale is pulled back into it before being
            // reapplied.
            scale = clampScale(scale);

            reapplyTransform();

        } else {
            scale = 1.0f;
            minScale = 1.0f;
            maxScale = 1.0f;
            initialScale = 1.0f;
            overlay = null;
            invalidate();
        }
    }

    private void layoutOverlay() {
        final int width = getWidth();
        final int height = getHeight();
        final int cropWidth;
        final int cropHeight;

        // A view narrower than the target aspect is width-bound. Example: 1080x1920 view, 1:1
        // aspect and 60 px padding give a 960 square with left 60 and top 480.
        if ((float) width / height <= (float) aspectX / aspectY) {
            cropWidth = width - (borderPadding * 2);
            cropHeight = aspectY * cropWidth / aspectX;
        } else {
            cropHeight = height - (borderPadding * 2);
            cropWidth = aspectX * cropHeight / aspectY;
        }

        cropRect.left = (width - cropWidth) / 2;
        cropRect.right = cropRect.left + cropWidth;
        cropRect.top = (height - cropHeight) / 2;
        cropRect.bottom = cropRect.top + cropHeight;


        // CURCULAR is the enum's own spelling.
        if (OverlayShape.CURCULAR == overlayShape) {
            overlay = new OverlayCircular(cropRect, overlayColor);

        } else {
            overlay = new OverlayRectangular(cropRect, overlayColor);
        }
    }

    private void computeScales(Bitmap bitmap, Matrix baseMatrix, Rect cropRect, Rect displayRect) {
        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        baseMatrix.mapRect(imageRect);
        float imageWidth = imageRect.width();
        float imageHeight = imageRect.height();

        // initialScale fills the whole view and minScale just fills the crop rectangle. Example: a
        // 2000x1500 rotated image, a 1080x1920 view and a 960 crop give initial 1.28, min 0.64 and
        // max 1.28.
        initialScale = Math.max(displayRect.width() / imageWidth, displayRect.height() / imageHeight);
        minScale = Math.max(cropRect.width() / imageWidth, cropRect.height() / imageHeight);
        maxScale = minScale * scaleFactor;
    }

    private void reapplyTransform() {
        applyTransform(scale, offset.x, offset.y);
    }

    final void applyTransform(float newScale, int x, int y) {
        final float s = clampScale(newScale);
        final int ox;
        final int oy;

        // Maps the bitmap once at the new scale, before any translation, to learn its displayed
        // size for clamping.
        drawMatrix.set(baseMatrix);
        drawMatrix.postScale(s, s);

        Bitmap bitmap = getBitmap();
        RectF scaled = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        drawMatrix.mapRect(scaled);

        // The left and top checks run first, so if the image were smaller than the crop rectangle,
        // the right and bottom alignment would win.
        if (x > cropRect.left) {
            x = cropRect.left;
        }

        if (x + scaled.width() < cropRect.right) {
            x = cropRect.right - (int) scaled.width();
        }

        if (y > cropRect.top) {
            y = cropRect.top;
        }

        if (y + scaled.height() < cropRect.bottom) {
            y = cropRect.bottom - (int) scaled.height();
        }

        ox = x;
        oy = y;

        scale = s;
        offset.x = ox;
        offset.y = oy;

        // Rebuilt with the clamped offset so the matrix and the stored offset agree.
        drawMatrix.set(baseMatrix);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(offset.x, offset.y);
        setImageMatrix(drawMatrix);
        invalidate();
    }


    /**
     * Before a layout pass, min and max are both 1, so any value clamps to 1.
     */
    final float clampScale(float value) {
        if (value < minScale) {
            return minScale;

        } else if (value > maxScale) {
            return maxScale;

        } else {
            return value;
        }
    }

    static class InitialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final CropImageView view;

        InitialLayoutListener(CropImageView view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            // Removes itself so later layouts do not reset the view. onSizeChanged handles later
            // size changes.
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            view.updateLayout();
        }
    }

    static class PanZoomDelegate implements CropImageViewTouchListener.Delegate {
        final CropImageView view;

        PanZoomDelegate(CropImageView view) {
            this.view = view;
        }

        @Override
        public void translateImage(Point position, int dx, int dy) {
            if (view.hasBitmap()) {
                // The drag delta is added to the given position, and applyTransform clamps the
                // result to keep the crop rectangle covered.
                view.applyTransform(view.scale, position.x + dx, position.y + dy);
            }
        }

        @Override
        public void zoomImage(Point position, float startScale, float factor, Point focus) {
            Bitmap bitmap = view.getBitmap();
            if (bitmap != null) {
                RectF pre = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                float newScale = view.clampScale(startScale * factor);

                view.drawMatrix.set(view.baseMatrix);
                view.drawMatrix.mapRect(pre);
                // Converts the focus point into unscaled image units, then places it back under
                // the same screen point at the new scale. Example: focus 500, position -100,
                // startScale 1, factor 1.5 gives 600 and a translation of 500 - 900 = -400.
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
            // Returns the view's own offset object, so changing it changes the view's offset
            // directly.
            return view.offset;
        }
    }
}
