/*
 * A keypad that fills an EquiDividerLayout with one inflated button per DTMFEnum value, in the
 * enum's declaration order. The button layout comes from the first CallKeypadView styled attribute
 * when attributes are given, and a default layout otherwise. Each button shows the value's DTMF
 * text and second-line text. Taps and long presses report the button's enum value to the two
 * listeners. The listeners are read when the event happens, so they may be set or replaced after
 * the buttons exist.
 */
package com.elvavo.elvavo.ui.call.voip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.call.DTMFEnum;
import com.elvavo.elvavo.widget.EquiDividerLayout;
import com.welvetra.wispiapp.R;

public class CallKeypadView extends EquiDividerLayout {

    /**
     * Null means the event is not forwarded; both fields are read inside the button handlers, not
     * when the buttons are created.
     */
    OnButtonClick buttonClickListener;
    OnButtonLongClick buttonLongClickListener;

    public CallKeypadView(Context context) {
        super(context);
        inflateButtons(context, null);
    }

    public CallKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateButtons(context, attrs);
    }

    public CallKeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateButtons(context, attrs);
    }

    public void setButtonClickListener(OnButtonClick listener) {
        this.buttonClickListener = listener;
    }

    public void setButtonLongClickListener(OnButtonLongClick listener) {
        this.buttonLongClickListener = listener;
    }

    private void inflateButtons(Context context, AttributeSet attrs) {
        // The default is kept when no attributes are passed or when the attribute is not set.
        int lResId = R.layout.call_history_keypad_single_item;
        if (attrs != null) {
            final TypedArray lTypedArray = context.obtainStyledAttributes(attrs,
                    com.welvetra.wispiapp.style.R.styleable.CallKeypadView);
            // Index 0 is the first entry of the CallKeypadView styleable array; the typed array is
            // recycled as soon as the id is read.
            lResId = lTypedArray.getResourceId(0, R.layout.call_history_keypad_single_item);
            lTypedArray.recycle();
        }
        
        LayoutInflater lInflater = LayoutInflater.from(context);
        for (DTMFEnum dtmfe : DTMFEnum.values()) {
            // attachToRoot is false so inflate returns the button itself with layout params
            // generated from this parent; it is added explicitly at the end of the loop.
            View lButton = lInflater.inflate(lResId, this, false);

            // The chosen layout must contain both ids, otherwise findViewById returns null and the
            // setText calls below throw NullPointerException.
            TextView lFirstLine = (TextView) lButton.findViewById(R.id.keypad_item_first_line);
            TextView lSecondsLine = (TextView) lButton.findViewById(R.id.keypad_item_second_line);

            lFirstLine.setText(dtmfe.getDTMF());
            lSecondsLine.setText(dtmfe.getSecondLineValue());

            // Each iteration captures its own dtmfe, so every button reports the value it was
            // built for.
            lButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onButtonClick(dtmfe);
                    }
                }
            });

            lButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false when there is no listener, or when the listener declines,
                    // leaves the long press unconsumed, so the view may still handle the release
                    // as a normal click.
                    return buttonLongClickListener != null && buttonLongClickListener.onButtonLongClick(dtmfe);
                }
            });

            addView(lButton);
        }
    }

    public interface OnButtonClick {
        void onButtonClick(DTMFEnum pDTMF);
    }

    public interface OnButtonLongClick {
        boolean onButtonLongClick(DTMFEnum pDTMF);
    }
}
