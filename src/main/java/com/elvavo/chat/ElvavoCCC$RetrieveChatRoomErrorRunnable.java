package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed retrieval of one channel chat room, keyed by channelId. The error must be
 * non-null.
 */
final class ElvavoCCC$RetrieveChatRoomErrorRunnable implements Runnable {
    final ElvavoCCC$RetrieveChannelChatRoomCallBack callback;
    final String channelId;
    final ElvavoError error;

    ElvavoCCC$RetrieveChatRoomErrorRunnable(ElvavoCCC$RetrieveChannelChatRoomCallBack callback, String channelId, ElvavoError error) {
        this.callback = callback;
        this.channelId = channelId;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onRetrieveError(this.channelId, this.error, this.error.getDescription());
    }
}
