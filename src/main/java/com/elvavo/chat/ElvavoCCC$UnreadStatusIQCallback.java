package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.channelchat.ChannelUnreadCountResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;

/**
 * Handles the reply to asking the channels' unread status: the reply's items (one per channel
 * with news) go to the listener on the reply thread.
 */
class ElvavoCCC$UnreadStatusIQCallback implements ElvavoIQCallback
{
    private final String[] channelIds;
    private final ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack callback;

    public ElvavoCCC$UnreadStatusIQCallback(final String[] channelIds, final ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack callback) {
        this.channelIds = channelIds;
        this.callback = callback;
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        if (callback == null) {
            return;
        }
        if (packet instanceof ChannelUnreadCountResponse) {
            ElvavoPubSubItem[] items = ((ChannelUnreadCountResponse) packet).getItems();
            callback.onUnreadStatusRetrieved(channelIds, items != null ? items : new ElvavoPubSubItem[0]);
        } else {
            callback.onUnreadStatusError(channelIds, ElvavoError.INVALID_PACKET, null);
        }
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        if (callback != null) {
            callback.onUnreadStatusError(channelIds, ElvavoCCC.toElvavoError(packet.getPacketError()),
                    packet.getPacketError() != null ? packet.getPacketError().getMessage() : null);
        }
    }
}
