package com.elvavo.elvavo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The round tick of multi-select contact lists. setChecked(checked, animate) can change the state
 * without the tick's scale animation (as when a recycled row is bound).
 */
public class RoundCheckBox extends AppCompatCheckBox {

    private static final long ANIMATION_MILLIS = 150;

    public RoundCheckBox(Context context) {
        super(context);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked, boolean animate) {
        boolean changed = checked != isChecked();
        setChecked(checked);
        if (animate && changed && checked) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MILLIS).start();
        } else {
            animate().cancel();
            setScaleX(1f);
            setScaleY(1f);
        }
    }
}
