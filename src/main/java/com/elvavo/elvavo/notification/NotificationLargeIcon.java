package com.elvavo.elvavo.notification;

import com.elvavo.elvavo.utils.image.ImageManager;

/**
 * Implementations may pass a null bitmap to the callback; the notification is still posted.
 */
public interface NotificationLargeIcon {
    /**
     * Called when large icon is needed
     * @param callback {@link com.elvavo.elvavo.utils.image.ImageManager.BitmapCallback}
     */
    void loadIcon(ImageManager.BitmapCallback callback);
}
