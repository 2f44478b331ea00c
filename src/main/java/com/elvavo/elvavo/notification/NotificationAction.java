/*
 * Lists the actions a notification can offer, each pairing a title string resource with an image
 * resource; every constant here passes 0 for the image.
 */
package com.elvavo.elvavo.notification;

import com.welvetra.wispiapp.R;

public enum NotificationAction {
    REPLY(R.string.ss_reply, 0),
    OKAY(R.string.reply_like, 0),
    MUTE(R.string.channel_mute, 0);

    private final int titleRes;
    private final int imageRes;

    NotificationAction(int titleRes, int imageRes) {
        this.titleRes = titleRes;
        this.imageRes = imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
