package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed retrieval of all channel chat rooms. The error must be non-null.
 */
final class ElvavoCCC$RetrieveAllChatRoomsErrorRunnable implements Runnable {
    final ElvavoCCC$RetrieveAllChannelChatRoomCallBack callback;
    final ElvavoError error;

    ElvavoCCC$RetrieveAllChatRoomsErrorRunnable(ElvavoCCC$RetrieveAllChannelChatRoomCallBack callback, ElvavoError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onRetrieveError(this.error, this.error.getDescription());
    }
}
