/*
 * Turns global upload events into transfer-state updates on the fragment, but only once its post
 * list is ready and only for uploads in the channel it is showing. Each event has a state code:
 * queued 5, started and in progress 8, success 9, failure 10, each passed with the message id, a
 * progress fraction and the bytes sent so far.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.Log;
import com.elvavo.utils.ChatRoomMediaUploadManager;

class ChannelChatRoomFragment$MyGlobalUploadProgressListener
        implements ChatRoomMediaUploadManager.GlobalProgressListener {
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$MyGlobalUploadProgressListener(ChannelChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUploadQueued(String channelId, String messageId) {
        if (fragment.isPostListReady() && fragment.isCurrentChannel(channelId)) {
            fragment.updateTransferState(messageId, 5, 0.0F, 0L);
        }
    }

    @Override
    public void onUploadStarted(String channelId, String messageId, long bytesTransferred, long totalBytes) {
        if (fragment.isPostListReady() && fragment.isCurrentChannel(channelId)) {
            // Progress is the byte ratio as a float, e.g. 250 of 1000 bytes gives 0.25; a
            // totalBytes of 0 gives NaN or infinity in float division, not an exception.
            fragment.updateTransferState(messageId, 8, (float) bytesTransferred / (float) totalBytes, bytesTransferred);
        }
    }

    @Override
    public void onUploadProgress(String channelId, String messageId, long bytesTransferred, long totalBytes) {
        if (fragment.isPostListReady() && fragment.isCurrentChannel(channelId)) {
            fragment.updateTransferState(messageId, 8, (float) bytesTransferred / (float) totalBytes, bytesTransferred);
        }
    }

    @Override
    public void onUploadSuccess(String channelId, String messageId, int fileId, String url) {
        if (fragment.isPostListReady() && fragment.isCurrentChannel(channelId)) {
            // Success passes -1 for both the progress and the byte count.
            fragment.updateTransferState(messageId, 9, -1.0F, -1L);
        }
    }

    @Override
    public void onUploadFailure(String channelId, String messageId, int errorCode) {
        // The failure is logged even when the fragment then ignores the event.
        Log.debug(ChannelChatRoomFragment.TAG, "transferFailed, roomId: " + channelId + ", messageId: " + messageId + ", error code:" + Integer.toString(errorCode));
        if (fragment.isPostListReady() && fragment.isCurrentChannel(channelId)) {
            fragment.updateTransferState(messageId, 10, 0.0F, 0L);
        }
    }

}
