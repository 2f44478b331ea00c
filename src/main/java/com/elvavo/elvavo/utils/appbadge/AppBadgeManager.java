package com.elvavo.elvavo.utils.appbadge;

import android.content.Context;

import com.elvavo.chat.ElvavoChatRoom;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The number shown on the app's launcher badge: the count of unread chat messages. Notifications
 * carry it as their number, which is how launchers show a badge from Android 8 on.
 */
public class AppBadgeManager {

    public static final AtomicInteger badgeCount = new AtomicInteger(0);

    /**
     * Recounts the unread messages. Reads the database, so it belongs off the main thread.
     */
    public static void updateBadgeCount() {
        badgeCount.set(Math.max(0, ElvavoChatRoom.getUnreadMessageCount()));
    }

    /**
     * Clears the badge, as after a logout.
     */
    public static void resetBadge(Context context) {
        badgeCount.set(0);
    }
}
