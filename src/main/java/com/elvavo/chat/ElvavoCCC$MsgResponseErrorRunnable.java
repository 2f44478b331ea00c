/*
 * Reports a failed message when run: onMessageError gets the message id, the error and its
 * description.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$MsgResponseErrorRunnable implements Runnable {
    final ElvavoCCC$ChannelChatRoomMsgResponseHandler handler;
    final String messageId;
    final ElvavoError error;

    ElvavoCCC$MsgResponseErrorRunnable(final ElvavoCCC$ChannelChatRoomMsgResponseHandler channelChatRoomMsgResponseHandler, String messageId, ElvavoError error) {
        this.handler = channelChatRoomMsgResponseHandler;
        this.messageId = messageId;
        this.error = error;
    }

    @Override
    public void run() {
        // A missing handler or handler callback is skipped silently instead of throwing. The error
        // itself must still be non-null.
        if (handler != null && handler.callback != null) {
            this.handler.callback.onMessageError(messageId, error, error.getDescription());
        }
    }
}
