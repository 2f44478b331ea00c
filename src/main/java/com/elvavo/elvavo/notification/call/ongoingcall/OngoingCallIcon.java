/*
 * Supplies the large icon for an ongoing call notification by loading a user's bitmap through the
 * shared ImageManager, answering null at once when neither the user id nor the avatar URL is
 * known.
 */
package com.elvavo.elvavo.notification.call.ongoingcall;

import com.elvavo.elvavo.notification.NotificationLargeIcon;
import com.elvavo.elvavo.utils.image.ImageManager;

class OngoingCallIcon implements NotificationLargeIcon {
    private final String avatarUrl;
    private final String userId;

    public OngoingCallIcon(String userId, String avatarUrl) {
        this.avatarUrl = avatarUrl;
        this.userId = userId;
    }

    @Override
    public void loadIcon(ImageManager.BitmapCallback callback) {
        if (avatarUrl == null && userId == null) {
            callback.onBitmapLoaded(null);
        } else {
            ImageManager.getInstance().loadBitmap(userId, avatarUrl, callback);
        }
    }
}
