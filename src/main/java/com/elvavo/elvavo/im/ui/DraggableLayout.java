/*
 * LinearLayout that lets an outside OnTouchListener decide whether to intercept touch events from
 * its children; the listener's return value becomes the intercept result.
 */
package com.elvavo.elvavo.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DraggableLayout extends LinearLayout {

    public DraggableLayout(Context context) {
        this(context, null);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnTouchListener interceptTouchListener;

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent )
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        // Once this returns true, the framework sends the children a cancel and routes the rest of
        // the gesture to this layout's own onTouchEvent. With no listener set, children receive
        // events as usual.
        if (interceptTouchListener != null) {
            return interceptTouchListener.onTouch(this, ev);
        }
        else {
            return false;
        }
    }

    /**
     * @param interceptTouchListener the interceptTouchEventListener to set
     *
     */
    public void setOnInterceptTouchEventListener(final OnTouchListener interceptTouchListener) {
        this.interceptTouchListener = interceptTouchListener;
    }
}
