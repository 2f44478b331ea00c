package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.view.ScaleGestureDetector;

class MultiMediaEditActivity$ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private float maxScaleFactor = 0;
    private final MultiMediaEditActivity activity;

    MultiMediaEditActivity$ScaleListener(MultiMediaEditActivity instance) {
        this.activity = instance;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Keeps the largest scale factor seen during the gesture.
        final float scaleFactor = detector.getScaleFactor();
        if (Math.abs(scaleFactor) > Math.abs(maxScaleFactor)) {
            maxScaleFactor = scaleFactor;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        maxScaleFactor = 0;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Leaves zoom mode at the gesture focus only when the gesture spread past a factor of 1.1,
        // so 1.25 triggers and 1.05 does not.
        if (maxScaleFactor > 1.1f) {
            activity.setTouchModeWithFocus(false, Math.round(detector.getFocusX()), Math.round(detector.getFocusY()));
        }
    }
}
