package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the reply listing the user's channel subscriptions. The listener is called on the reply
 * thread, since the channel sync waits for it on a worker thread.
 */
class ElvavoCCC$ChannelRetrieveAllIQCallback implements ElvavoIQCallback
{
    private final ElvavoCCC$RetrieveAllChannelChatRoomCallBack callback;

    public ElvavoCCC$ChannelRetrieveAllIQCallback(final ElvavoCCC$RetrieveAllChannelChatRoomCallBack callback) {
        this.callback = callback;
    }

    /**
     * A reply without a subscriptions element lists no channels.
     */
    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        if (callback == null) {
            return;
        }
        if (!(packet instanceof ElvavoPubSubResponse)) {
            callback.onRetrieveError(ElvavoError.INVALID_PACKET, null);
            return;
        }
        MessageElementFactory.ChannelSubscription subscriptions = ((ElvavoPubSubResponse) packet).getSubscriptions();
        List<MessageElementFactory.ChannelSubscriptionInfo> infos = subscriptions != null
                ? subscriptions.getSubscriptionInfos() : new ArrayList<MessageElementFactory.ChannelSubscriptionInfo>();
        callback.onChannelsRetrieved(infos);
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        if (callback != null) {
            callback.onRetrieveError(ElvavoCCC.toElvavoError(packet.getPacketError()),
                    packet.getPacketError() != null ? packet.getPacketError().getMessage() : null);
        }
    }
}
