/*
 * Notification channel operations behind one interface. NotificationChannelFactory supplies a
 * version for Android O and later backed by NotificationChannelManager, or a logging no-op for
 * older versions.
 */
package com.elvavo.elvavo.notification.strategy;

import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationChannelUpdateParam;

interface INotificationChannel {
    void resetAll();

    void updateChannel(NotificationChannelType channelType,
                       NotificationChannelUpdateParam param);

    void updateChannelIfEdited(NotificationChannelType channelType);

    boolean isChannelPersisted(NotificationChannelType channelType);

    String getChannelIdBasedOnAppState(NotificationChannelType channelType);

    NotificationChannelUpdateParam getCurrentParameters(NotificationChannelType channelType);

    String getActualChannelIdFor(NotificationChannelType channelType);
}
