package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed message retrieval, keyed by channelId rather than a message id. The error must
 * be non-null.
 */
final class ElvavoCCC$RetrieveMessageErrorRunnable implements Runnable {
    final ElvavoCCC$RetrieveMessageResponseCallBack callback;
    final String channelId;
    final ElvavoError error;

    ElvavoCCC$RetrieveMessageErrorRunnable(ElvavoCCC$RetrieveMessageResponseCallBack callback, String channelId, ElvavoError error) {
        this.callback = callback;
        this.channelId = channelId;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onMessageError(this.channelId, this.error, this.error.getDescription());
    }
}
