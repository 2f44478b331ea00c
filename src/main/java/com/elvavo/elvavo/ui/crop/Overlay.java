/*
 * Draws a tinted mask over the crop view through an off-screen bitmap sized to the target canvas.
 * The bitmap is rebuilt and painted by the subclass only when the canvas size changes. It is
 * copied to the canvas on every call, so changes made to the bounds rectangle appear only after a
 * resize.
 */
package com.elvavo.elvavo.ui.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

abstract class Overlay {

    private final Rect bounds;
    private final int color;
    private Paint paint;

    private Bitmap buffer;
    private Canvas bufferCanvas;

    public Overlay(final Rect bounds, int color) {
        this.bounds = bounds;
        this.color = color;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void draw(Canvas canvas) {
        final int newWidth = canvas.getWidth();
        final int newHeight = canvas.getHeight();

        boolean repaint = false;
        if (bufferCanvas == null || bufferCanvas.getWidth() != newWidth || bufferCanvas.getHeight() != newHeight) {
            repaint = true;

            buffer = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }

        if (repaint) {
            drawOverlay(bufferCanvas);
            // Subclasses leave the shared paint in clear mode; resetting it here keeps the bitmap
            // copy below from erasing the view instead of blending over it.
            paint.setXfermode(null);
        }

        canvas.save();
        canvas.drawBitmap(buffer, 0f, 0f, paint);
        canvas.restore();
    }

    protected abstract void drawOverlay(Canvas canvas);


    protected Paint getPaint() {
        return paint;
    }

    protected Rect getBounds() {
        return bounds;
    }

    protected int getColor() {
        return color;
    }
}
