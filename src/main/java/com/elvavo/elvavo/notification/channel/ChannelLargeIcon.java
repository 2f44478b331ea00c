/*
 * Supplies the large icon for a channel notification. The chat room image URL is looked up once,
 * at construction, and loading hands all three values to ImageManager, or answers with a null
 * bitmap when all three are null.
 */
package com.elvavo.elvavo.notification.channel;

import com.elvavo.elvavo.notification.NotificationLargeIcon;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.utils.ChannelChatRoomManager;

class ChannelLargeIcon implements NotificationLargeIcon {
    private final String channelId;
    private final String avatarUrl;
    private final String chatRoomImageUrl;

    public ChannelLargeIcon(String channelId, String avatarUrl) {
        this.channelId = channelId;
        this.avatarUrl = avatarUrl;
        // The lookup runs only in the constructor, so this instance keeps the room image URL it
        // saw at creation.
        this.chatRoomImageUrl = ChannelChatRoomManager.getInstance().getChatRoomImageUrl(this.channelId, true);
    }

    @Override
    public void loadIcon(ImageManager.BitmapCallback callback) {
        if (chatRoomImageUrl == null && avatarUrl == null && channelId == null) {
            callback.onBitmapLoaded(null);
        } else {
            ImageManager.getInstance().loadChannelBitmap(chatRoomImageUrl, channelId, avatarUrl, callback);
        }
    }
}
