/*
 * Default RecyclerView item animator with change animations off, so updated items redraw without
 * cross-fading.
 */
package com.elvavo.elvavo.im.ui;

import android.support.v7.widget.DefaultItemAnimator;

public class RoomItemAnimator extends DefaultItemAnimator {

    public RoomItemAnimator() {
        this.configure();
    }

    private void configure() {
        setSupportsChangeAnimations(false);
    }
}
