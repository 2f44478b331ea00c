package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed retrieval of all channel chat rooms. The error must be non-null.
 */
final class ElvavoCCC$24 implements Runnable {
    final ElvavoCCC$RetrieveAllChannelChatRoomCallBack callback;
    final ElvavoError error;

    ElvavoCCC$24(ElvavoCCC$RetrieveAllChannelChatRoomCallBack callback, ElvavoError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onRetrieveError(this.error, this.error.getDescription());
    }
}
