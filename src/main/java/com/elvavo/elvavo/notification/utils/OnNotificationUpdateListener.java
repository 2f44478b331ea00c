package com.elvavo.elvavo.notification.utils;

import com.elvavo.elvavo.notification.NotificationType;

/**
 * Callback for updates of a notification type.
 */
public interface OnNotificationUpdateListener {

    /**
     * Receives the type passed to NotificationListener.notifyUpdate.
     */
    void onNotificationUpdate(NotificationType notificationType);
}
