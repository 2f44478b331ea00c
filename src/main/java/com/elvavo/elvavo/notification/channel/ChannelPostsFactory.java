/*
 * Builds one summary notification for a channel's pending posts. The title comes from the chat
 * room and the text counts the posts, while the first post supplies the channel id, notification
 * id and timestamp. Tapping the notification opens the channel, and it also offers a mute action.
 * Dismissing it passes its timestamp to the dismiss intent. It never pops up or shows a preview,
 * and it carries the channel's sound and vibration effects.
 */
package com.elvavo.elvavo.notification.channel;

import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationAction;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.utils.ChannelChatRoomManager;
import com.welvetra.wispiapp.R;

import java.util.Collections;
import java.util.List;

public class ChannelPostsFactory {

    public NotificationItem createNotification(Pair<DBChannelChatRoom, List<DBChannelPost>> items) {
        // items.first may be null, in which case the UNKNOWN string becomes the room name.
        // items.second must hold at least one post, because get(0) is called on it.
        String roomTitle = items.first == null ?
                StringUtil.getStringRes(R.string.UNKNOWN) : items.first.getChannelName();
        DBChannelPost firstPost = items.second.get(0);
        String channelId = firstPost.getChannelId();
        // A channel's posts notification is keyed by the plain hash of its id, so every build for
        // the same channel yields the same id. The open, mute and dismiss intents all use this id
        // too.
        int notifyId = channelId.hashCode();
        long timestamp = firstPost.getDate();
        String text = ChannelNotificationUtils.buildNewPostsText(items.second.size());
        PendingIntent intent = NotificationUtils.createOpenChatOrChannelPendingIntent(notifyId, channelId);
        NotificationItem.Builder builder = new NotificationItem.Builder(notifyId,
                ChannelNotificationUtils.buildChannelTitle(roomTitle), text, intent);
        builder.setChannelItem(new NotificationChannelItem(NotificationChannelType.CHANNELS));
        builder.setPreviewScreen(NotificationItem.PreviewScreen.NEVER);
        builder.setTimestamp(timestamp);
        builder.setActions(Collections.singletonList(
                new NotificationCompat.Action.Builder(
                        NotificationAction.MUTE.getImageRes(),
                        ApplicationClass.getInstance().getString(NotificationAction.MUTE.getTitleRes()),
                        NotificationUtils.createMutePendingIntent(notifyId, channelId)
                ).build()));
        // On dismissal, the first post's timestamp is passed under this key.
        builder.setDeleteIntent(NotificationUtils.createDismissPendingIntent(
                notifyId, "com.elvavo.channel.last.cancelled.timestamp", timestamp));
        builder.setPopupOption(NotificationsPrefStore.PopupOptions.NO_POPUP)
                .setEffects(new ChannelNotificationEffect(channelId));

        attachImage(builder, roomTitle, channelId);
        return builder.build();
    }

    private void attachImage(NotificationItem.Builder builder, String roomTitle, String channelId) {
        String url = ChannelChatRoomManager.getInstance().getChannelString(channelId, true);
        // The avatar is skipped only when url, title and channel id are all empty. If any one of
        // them is present, fetchAvatarBitmap is called with all three.
        if (!(TextUtils.isEmpty(url) && TextUtils.isEmpty(roomTitle) && TextUtils.isEmpty(channelId))) {
            builder.setLargeIcon(ImageManager.getInstance().fetchAvatarBitmap(url, channelId, roomTitle));
        }
    }

}
