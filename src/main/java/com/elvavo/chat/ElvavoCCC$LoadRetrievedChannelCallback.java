/*
 * Chains channel retrieval into chat room loading. Once the channel arrives, its node is loaded as
 * a chat room with the stored refresh flag and callback.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$LoadRetrievedChannelCallback implements ElvavoCCC$RetrieveChannelChatRoomCallBack {
    final boolean refresh;
    final ElvavoChatRoom$Callback callback;

    ElvavoCCC$LoadRetrievedChannelCallback(final boolean refresh, final ElvavoChatRoom$Callback callback) {
        this.refresh = refresh;
        this.callback = callback;
    }

    @Override
    public void onChannelRetrieved(ElvavoChatChannel elvavoChatChannel) {
        ElvavoCCC.loadChannelChatRoom(elvavoChatChannel.getChannelNode(), refresh, elvavoChatChannel, callback);
    }

    @Override
    public void onRetrieveError(String channelId, ElvavoError elvavoError, String description) {
        // Retrieval errors skip loading and go straight to the chat room callback. They are
        // reported on the thread that delivered them, not posted to the main thread.
        if (callback != null) {
            callback.onError(elvavoError, description);
        }
    }
}
