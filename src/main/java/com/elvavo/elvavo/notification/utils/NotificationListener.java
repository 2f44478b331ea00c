package com.elvavo.elvavo.notification.utils;

import com.elvavo.elvavo.notification.NotificationType;

/**
 * Forwards notification type updates to an {@link OnNotificationUpdateListener}.
 */
public abstract class NotificationListener {

    /**
     * Listener for notification update
     */
    private OnNotificationUpdateListener listener;

    public NotificationListener(OnNotificationUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A null listener given to the constructor makes this throw NullPointerException.
     */
    public void notifyUpdate(NotificationType notificationType) {
        listener.onNotificationUpdate(notificationType);
    }

    /**
     * Separate from notifyUpdate, which never calls this.
     */
    public abstract void onNotificationUpdate();
}
