/*
 * Draws list dividers with the app's default divider drawable unless the caller passes its own;
 * the orientation goes straight to the support library's DividerItemDecoration.
 */
package com.elvavo.elvavo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

import com.welvetra.wispiapp.R;

public final class ContactItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public ContactItemDecoration(final Context context, final int orientation) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, R.drawable.default_list_divider));
    }

    /**
     * The given drawable replaces the divider the superclass constructor loaded.
     */
    public ContactItemDecoration(final Context context, final int orientation, final Drawable drawable) {
        super(context, orientation);
        setDrawable(drawable);
    }
}
