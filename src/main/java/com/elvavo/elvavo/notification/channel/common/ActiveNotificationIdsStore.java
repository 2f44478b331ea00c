/*
 * Holds, in memory only, the ids of notifications NotificationSender has posted, so an only-once
 * notification is skipped while its id is still recorded.
 */
package com.elvavo.elvavo.notification.channel.common;

import java.util.HashSet;
import java.util.Set;

public class ActiveNotificationIdsStore implements NotificationSender.ActiveNotificationIdsStore {

    /**
     * Set semantics: adding an id twice keeps one entry, and removing an absent id changes
     * nothing.
     */
    private Set<Integer> notificationIds = new HashSet<>();

    @Override
    public void addNotificationId(int notificationId) {
        notificationIds.add(notificationId);
    }

    @Override
    public void removeNotificationId(int notificationId) {
        notificationIds.remove(notificationId);
    }

    @Override
    public boolean isNotificationActive(int notificationId) {
        return notificationIds.contains(notificationId);
    }
}
