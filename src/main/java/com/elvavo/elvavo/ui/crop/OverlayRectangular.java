/*
 * Fills the overlay buffer with the overlay color, then clears the bounds rectangle to
 * transparent, leaving a rectangular window through which the image below stays visible.
 */
package com.elvavo.elvavo.ui.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

class OverlayRectangular extends Overlay {

    private static final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public OverlayRectangular(Rect bounds, int color) {
        super(bounds, color);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        final Paint p = getPaint();
        canvas.save();
        p.setXfermode(null);
        canvas.drawColor(getColor());
        // CLEAR writes transparent pixels whatever the paint color.
        p.setXfermode(clearMode);
        canvas.drawRect(getBounds(), p);
        canvas.restore();
    }
}
