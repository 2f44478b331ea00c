package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Handles the reply to fetching channel posts: the reply's items go to the listener on the main
 * thread.
 */
class ElvavoCCC$RetrieveMessageIQCallback extends ElvavoCCC$ChannelChatRoomMsgResponseHandler
{
    public ElvavoCCC$RetrieveMessageIQCallback(final String channelId, final ElvavoCCC$RetrieveMessageResponseCallBack callback) {
        super(channelId, callback);
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        if (!(packet instanceof ElvavoPubSubResponse)) {
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$MsgResponseErrorRunnable(this, channelId, ElvavoError.INVALID_PACKET));
            return;
        }
        final ElvavoPubSubItem[] items = ((ElvavoPubSubResponse) packet).getItems();
        if (callback != null) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onMessageRetrieved(channelId, items);
                }
            });
        }
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$MsgResponseErrorRunnable(this, channelId, ElvavoCCC.toElvavoError(packet.getPacketError())));
    }
}
