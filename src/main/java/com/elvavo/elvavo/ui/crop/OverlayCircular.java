/*
 * Fills the overlay buffer with the overlay color, then clears an oval inscribed in the bounds so
 * the image shows through an elliptical hole; square bounds give a circle.
 */
package com.elvavo.elvavo.ui.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

class OverlayCircular extends Overlay {

    private static final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public OverlayCircular(Rect bounds, int color) {
        super(bounds, color);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        final Paint p = getPaint();
        canvas.save();
        p.setXfermode(null);
        canvas.drawColor(getColor());
        p.setXfermode(clearMode);
        canvas.drawOval(new RectF(getBounds()), p);
        canvas.restore();
    }
}
