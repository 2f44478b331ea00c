/*
 * An edit text that can hand key events to a listener before the input method sees them, and that
 * ignores the first setText after its saved state is restored.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

@Deprecated
public class KeyListenEditText extends ElvavoEditText {

    private KeyListenEditText.OnKeyPreImeListener keyPreImeListener;
    private boolean skipNextSetText;

    public KeyListenEditText(Context context) {
        super(context);
    }

    public KeyListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With a listener set, its result is returned and the superclass handling is skipped
        // entirely.
        if (keyPreImeListener != null) {
            return keyPreImeListener.onKeyPreIme(keyCode, event);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyPreImeListener(KeyListenEditText.OnKeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The flag drops only one call and is cleared after any setText, so later text updates go
        // through.
        if (!skipNextSetText) {
            super.setText(text, type);
        }
        skipNextSetText = false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Set before the superclass restore, so the next setText, such as one made while
        // restoring, is dropped.
        skipNextSetText = true;
        super.onRestoreInstanceState(state);
    }

    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }
}
