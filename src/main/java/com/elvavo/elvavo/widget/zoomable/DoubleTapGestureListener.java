package com.elvavo.elvavo.widget.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tap listener for a ZoomableDraweeView: a double tap zooms in on the tapped point, or back out
 * when the picture is already zoomed.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // The zoom changes once the second tap is lifted.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            ZoomableController controller = view.getZoomableController();
            if (controller.isIdentity()) {
                controller.zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
            } else {
                controller.reset();
            }
            view.invalidate();
        }
        return true;
    }
}
