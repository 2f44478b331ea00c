package com.elvavo.elvavo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text of a media bubble (caption, sender name): an emoji text view that can be made exactly
 * as wide as the picture above it, so the text wraps at the picture's edges.
 */
public class CustomFontTextView extends ElvavoTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixes the width to widthPx pixels; 0 or less lets the text size itself again.
     */
    public void setLayoutWidth(int widthPx) {
        if (widthPx > 0) {
            setMaxWidth(widthPx);
            setMinWidth(widthPx);
        } else {
            setMaxWidth(Integer.MAX_VALUE);
            setMinWidth(0);
        }
        requestLayout();
    }
}
