package com.elvavo.elvavo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco drawee, so images load through the shared image pipeline
 * (ImageManager) with placeholders, rounding and fades set on its hierarchy.
 */
public class ElvavoImageView extends SimpleDraweeView {

    public ElvavoImageView(Context context) {
        super(context);
    }

    public ElvavoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElvavoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ElvavoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
}
