package com.elvavo.elvavo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiEditText;

/**
 * The app's text field: emoji typed or pasted into it show as the app's emoji images.
 */
public class ElvavoEditText extends EmojiEditText {

    public ElvavoEditText(Context context) {
        super(context);
    }

    public ElvavoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
