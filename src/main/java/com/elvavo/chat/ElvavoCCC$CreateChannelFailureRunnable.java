/*
 * Defers a failed channel creation: when run, it calls onCreateFailure on the stored
 * create-channel callback, with the error and the error's description as the message.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$CreateChannelFailureRunnable implements Runnable {
    final ElvavoCCC$CreateChannelChatRoomCallBack callback;
    final ElvavoError error;

    ElvavoCCC$CreateChannelFailureRunnable(ElvavoCCC$CreateChannelChatRoomCallBack callback, ElvavoError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onCreateFailure(this.error, this.error.getDescription());
    }
}
