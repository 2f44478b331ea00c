package com.elvavo.elvavo.notification.channel.common;

/**
 * When posted through ElvavoNotificationController, execute2 runs on the main thread.
 */
public interface NotificationRequest {
    void execute2();
}
