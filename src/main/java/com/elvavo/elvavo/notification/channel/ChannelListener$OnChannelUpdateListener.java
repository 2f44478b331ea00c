package com.elvavo.elvavo.notification.channel;

import com.elvavo.Log;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.utils.BaseChannelChatRoomListener;

/**
 * Refreshes CHANNEL notifications whenever a channel room changes.
 */
class ChannelListener$OnChannelUpdateListener extends BaseChannelChatRoomListener {
    final ChannelListener channelListener;

    ChannelListener$OnChannelUpdateListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    @Override
    public void onChannelUpdated(String channelId) {
        Log.debug(ChannelListener.getLogTag(), "onChannelChatRoomUpdated " + channelId);
        super.onChannelUpdated(channelId);
        // Goes through the NotificationManager singleton, not the owning listener's notifyUpdate.
        // The base handler runs first.
        NotificationManager.getInstance().update(NotificationType.CHANNEL);
    }
}
