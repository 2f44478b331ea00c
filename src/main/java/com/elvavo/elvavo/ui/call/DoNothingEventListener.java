package com.elvavo.elvavo.ui.call;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows input. Returning true marks key and touch events as consumed, so they go no further.
 */
class DoNothingEventListener implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {
    @Override
    public void onClick(View v) {
        // Ignore click events in black screen
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Ignore key events
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Ignore touch events in the black screen
        return true;
    }
}
