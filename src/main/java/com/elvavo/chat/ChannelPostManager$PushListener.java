package com.elvavo.chat;

import com.elvavo.notification.ElvavoPushNotificationType;

import java.util.List;

/**
 * Receives every channel post push; there is no per-channel filter.
 */
public interface ChannelPostManager$PushListener {
        void onPushReceived(String channelServerId, List<ChannelPostData> posts, ElvavoPushNotificationType notificationType);
}
