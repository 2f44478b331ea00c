/*
 * Gives the rest of the app one object for notifications. Posting, showing, building and
 * cancelling go to the version-specific strategy from NotificationFactory, and every channel call
 * goes to the INotificationChannel from NotificationChannelFactory. Both are created once in the
 * constructor from the same context and never replaced. The methods add no logic of their own.
 * Several forward to channel methods under other names, for example refreshChannels to resetAll
 * and isInAppChannel to isChannelPersisted, so what they do depends on the INotificationChannel
 * implementation.
 */
package com.elvavo.elvavo.notification.strategy;

import android.app.Notification;
import android.content.Context;
import android.util.Pair;

import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationChannelUpdateParam;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.utils.NotificationContainer;

public class NotificationStrategyWrapper {

    private BaseNotificationStrategy strategy;
    private INotificationChannel channelManager;

    public NotificationStrategyWrapper(final Context context) {
        strategy = NotificationFactory.create(context);
        channelManager = NotificationChannelFactory.create(context);
    }

    public void postNotification(final NotificationContainer container) {
        strategy.postNotifications(container);
    }

    public void showNotification(final int notificationId, final Notification notification) {
        strategy.showNotification(notificationId, notification);
    }

    public void clearNotificationsOfType(final NotificationType type) {
        strategy.cancelByType(type);
    }

    public void cancelNotification(final int defaultNotificationId) {
        strategy.cancelNotification(defaultNotificationId);
    }

    /**
     * Returns what the strategy builds without posting it; the Oreo strategy returns null when the
     * container is empty or no channel id is found.
     */
    public Pair<Integer, Notification> buildNotification(final NotificationContainer container) {
        return strategy.buildNotification(container);
    }

    /**
     * The channel manager in this package applies only the first set field of the param.
     */
    public void updateChannel(final NotificationChannelType type, final NotificationChannelUpdateParam notificationChannelParam) {
        channelManager.updateChannel(type, notificationChannelParam);
    }

    public void recheckChannel(final NotificationChannelType channelType) {
        channelManager.updateChannelIfEdited(channelType);
    }

    public boolean isInAppChannel(NotificationChannelType channelType) {
        return channelManager.isChannelPersisted(channelType);
    }

    public String getChannelId(final NotificationChannelType channelType) {
        return channelManager.getChannelIdBasedOnAppState(channelType);
    }

    public void refreshChannels() {
        channelManager.resetAll();
    }

    public NotificationChannelUpdateParam getChannelParam(NotificationChannelType channel) {
        return channelManager.getCurrentParameters(channel);
    }

    public String resolveChannelId(NotificationChannelType channel) {
        return channelManager.getActualChannelIdFor(channel);
    }
}
