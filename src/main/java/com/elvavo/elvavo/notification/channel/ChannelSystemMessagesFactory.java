/*
 * Builds a channel notification from pending system messages, describing only the first message in
 * the list. Unlike the posts notification, it uses the bare room name as the title, has no mute
 * action, and uses its own notification id per channel. It shares the open, dismiss, no-popup and
 * effect settings with the posts notification.
 */
package com.elvavo.elvavo.notification.channel;

import android.app.PendingIntent;
import android.text.TextUtils;
import android.util.Pair;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.utils.ChannelChatRoomManager;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ChannelSystemMessagesFactory {

    public NotificationItem createNotification(Pair<DBChannelChatRoom, List<DBChannelSystemMessage>> items) {
        // A null items or chat room falls back to the UNKNOWN name, but items.second is read next
        // and must be a non-empty list.
        String roomTitle = items == null || items.first == null ?
                StringUtil.getStringRes(R.string.UNKNOWN) : items.first.getChannelName();
        DBChannelSystemMessage firstMessage = items.second.get(0);
        String channelId = firstMessage.getChannelId();
        int notifyId = computeNotificationId(channelId);
        long timestamp = firstMessage.getDate();
        // Only the first message is rendered; the rest of the list does not change the text.
        String text = ChannelNotificationUtils.buildSystemMessageText(firstMessage, roomTitle);
        PendingIntent intent = NotificationUtils.createOpenChatOrChannelPendingIntent(notifyId, channelId);

        NotificationItem.Builder builder = new NotificationItem.Builder(notifyId, roomTitle, text, intent);
        builder.setChannelItem(new NotificationChannelItem(NotificationChannelType.CHANNELS));
        builder.setPreviewScreen(NotificationItem.PreviewScreen.NEVER);
        builder.setTimestamp(timestamp);
        builder.setDeleteIntent(NotificationUtils.createDismissPendingIntent(notifyId,
                "com.elvavo.channel.last.cancelled.timestamp", timestamp));
        builder.setPopupOption(NotificationsPrefStore.PopupOptions.NO_POPUP)
                .setEffects(new ChannelNotificationEffect(channelId));

        attachImage(builder, roomTitle, channelId);
        return builder.build();
    }

    private int computeNotificationId(final String channelId) {
        // Appending a fixed suffix before hashing keys this notification on a different string
        // from the bare channel id that the posts notification hashes.
        return (channelId + "53").hashCode();
    }

    private void attachImage(NotificationItem.Builder builder, String roomTitle, String channelId) {
        String url = ChannelChatRoomManager.getInstance().getChannelString(channelId, true);
        // The same rule as for posts applies: the avatar is skipped only when all three strings
        // are empty.
        if (!(TextUtils.isEmpty(url) && TextUtils.isEmpty(roomTitle) && TextUtils.isEmpty(channelId))) {
            builder.setLargeIcon(ImageManager.getInstance().fetchAvatarBitmap(url, channelId, roomTitle));
        }
    }
}
