/*
 * Fans out notification-dismissal events through one eagerly created shared instance. The nested
 * receiver handles the delete broadcast that NotificationSender attaches to every notification it
 * posts, reads the notification id from the extra and calls each listener. dispatchRemoval lets
 * other code report a removal the same way. Listeners can only be added and are called in the
 * order they were registered.
 */
package com.elvavo.elvavo.notification.channel.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * This singleton is responsible to notify all subscribed listeners when a notification has been removed.
 * The {@link android.content.BroadcastReceiver} will capture the event and use this singleton to notify the listeners.
 */
public class NotificationRemovalManager {

    private static NotificationRemovalManager instance = new NotificationRemovalManager();

    public static NotificationRemovalManager getInstance() {
        return instance;
    }

    public static class DeleteNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this exact action, the one NotificationSender puts on its delete intent, is
            // handled; any other action is ignored.
            if (intent.getAction().equals("com.elvavo.elvavo.notification.channel.common.NotificationSender.BROADCAST_DELETE_NOTIFICATION")) {
                // A broadcast without the extra yields -1, which is passed on to the listeners
                // unchanged.
                int notificationId = intent.getIntExtra(NotificationSender.EXTRA_NOTIFICATION_ID, -1);
                instance.notifyListeners(notificationId);
            }
        }
    }
    private List<OnNotificationRemoveListener> listeners = new ArrayList<>();

    public void addListener(OnNotificationRemoveListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(int id) {
        for (OnNotificationRemoveListener listener : listeners) {
            listener.onNotificationRemoved(id);
        }
    }

    public void dispatchRemoval(int notificationId) {
        notifyListeners(notificationId);
    }

    public interface OnNotificationRemoveListener {
        void onNotificationRemoved(int notificationId);
    }
}
