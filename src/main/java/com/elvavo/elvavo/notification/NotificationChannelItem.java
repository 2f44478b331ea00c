/*
 * Holds the NotificationChannelType a notification is posted to; it never changes.
 */
package com.elvavo.elvavo.notification;

public class NotificationChannelItem {

    public final NotificationChannelType channelType;

    public NotificationChannelItem(NotificationChannelType channelType) {
        this.channelType = channelType;
    }
}
