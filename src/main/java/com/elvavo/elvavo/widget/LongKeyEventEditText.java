/*
 * Watches one chosen key on an edit text and reports to a listener when it is long-pressed and
 * when it is released, while still passing every key event to the superclass.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.View;

public class LongKeyEventEditText extends AppCompatEditText {
    /*
        Reports long presses and releases of a single watched key
        to an ExtKeyListener.
     */

    private boolean keyReleased = false;
    private boolean longPressed = false;

    /**
     * A value of -1 means no key is watched, and then all three handlers only defer to the
     * superclass.
     */
    private int keyCode = -1;

    public LongKeyEventEditText(Context context) {
        super(context);
    }

    private LongKeyEventEditText.ExtKeyListener extKeyListener;

    public interface ExtKeyListener {
        boolean onKeyEvent(View v, int keyCode, KeyEvent event, boolean isLongPress);
    }

    public void setExtKeyListener(LongKeyEventEditText.ExtKeyListener extKeyListener) {
        this.extKeyListener = extKeyListener;
    }

    public void setKeyListen(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        if (this.keyCode != -1 && keyCode == this.keyCode) {

            keyReleased = false;
            longPressed = true;

            if (extKeyListener != null) {
                // The listener's return value is ignored, and the event still goes to the
                // superclass.
                extKeyListener.onKeyEvent(this, keyCode, event, true);
            }
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (this.keyCode != -1 && keyCode == this.keyCode) {

            // Tracking the down event is what lets the framework call onKeyLongPress for this key
            // later.
            event.startTracking();
            // A repeated down after a long press keeps the long-press state instead of resetting
            // it.
            if (longPressed) {
                keyReleased = false;
            } else {
                keyReleased = true;
                longPressed = false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (this.keyCode != -1 && keyCode == this.keyCode) {
            event.startTracking();
            // Every release of the watched key reports to the listener with isLongPress false,
            // whether or not a long press came first, and clears the long-press state.
            keyReleased = true;
            longPressed = false;
            if (keyReleased && extKeyListener != null) {
                extKeyListener.onKeyEvent(this, keyCode, event, false);
            }
        }

        return super.onKeyUp(keyCode, event);
    }
}
