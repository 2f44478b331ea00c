/*
 * Publish callback that re-creates the channel chat room when publishing fails because the item no
 * longer exists on the server. Success and every other error do nothing.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelChatRoomFragment$ReinitOnPublishErrorCallback implements ElvavoCCC$PublishMessageResponseCallBack {

    final ChannelChatRoomFragment outerFragment;
    final ChannelChatRoomFragment retryFragment;
    final String channelId;

    ChannelChatRoomFragment$ReinitOnPublishErrorCallback(final ChannelChatRoomFragment finalChannelChatRoomFragment,
                               final ChannelChatRoomFragment weakReference,
                               final String finalChannelId) {
        outerFragment = finalChannelChatRoomFragment;
        retryFragment = weakReference;
        channelId = finalChannelId;
    }

    @Override
    public void onPublishError(String postId, ElvavoError error, String errorMessage) {
        // the room is gone on the server side: initialise it again
        if ((ElvavoError.ITEM_NOT_FOUND == error || ElvavoError.GROUPCHAT_ITEM_NOT_FOUND == error)
                && retryFragment != null) {
            ElvavoServiceExecutor.postToMainThread(new InitChannelChatRoomTask(channelId, retryFragment));
        }
    }

    @Override
    public void onPublished(String postId) {}
}
