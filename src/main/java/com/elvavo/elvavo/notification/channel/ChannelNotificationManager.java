/*
 * A facade the channel notification controllers use to query channels. It delegates activity
 * checks, icon and thumbnail loading, and notification-id lookup to the three helpers supplied at
 * construction. It answers deletion checks by reading the channel directly from the database.
 */
package com.elvavo.elvavo.notification.channel;

import android.graphics.Bitmap;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.channel.util.ActiveChannelNotificationManager;
import com.elvavo.elvavo.notification.channel.util.ChannelIconLoader;
import com.elvavo.elvavo.notification.channel.util.ChannelNotificationIdStore;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;

public class ChannelNotificationManager {
    private ChannelIconLoader iconLoader;
    private ChannelNotificationIdStore idStore;
    private ActiveChannelNotificationManager activeNotificationManager;

    public ChannelNotificationManager(ChannelIconLoader iconLoader,
                                      ChannelNotificationIdStore idStore,
                                      ActiveChannelNotificationManager activeNotificationManager) {
        this.iconLoader = iconLoader;
        this.idStore = idStore;
        this.activeNotificationManager = activeNotificationManager;
    }

    /**
     * True when the active-notification helper reports this channel active; controllers use it to
     * suppress notifications for that channel.
     */
    public boolean isChannelActive(String channelId) {
        return activeNotificationManager.isActive(channelId);
    }

    public boolean isChannelDeleted(String channelId) {
        // Reads through a fresh ManagedObjectContext on each call.
        DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);

        // A channel absent from the database counts as deleted, the same as one whose subscribe
        // status is Deleted.
        return channel == null ||
                channel.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Deleted;
    }

    public Bitmap getChannelIcon(String channelId) {
        return iconLoader.getIcon(channelId);
    }

    public Bitmap getChannelThumbnail(String channelId) {
        return iconLoader.getThumbnail(channelId);
    }

    /**
     * The id is keyed by both the notification type and the channel, so each pair can map to its
     * own id in the store.
     */
    public int getNotificationId(int notificationType, String channelId) {
        return idStore.getNotificationId(notificationType, channelId);
    }
}
