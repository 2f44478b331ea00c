/*
 * Builds a channel object from a disco-info reply and hands it, or an error, to the listener on
 * the main thread. A reply of the wrong type or without a data form goes through the same
 * notifyError path as a server error, tagged INVALID_PACKET with no message.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.channelchat.DiscoInfoResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Handles the reply to fetching one channel's info: the data form of the reply becomes the
 * channel, which the listener gets on the main thread.
 */
class ElvavoCCC$ChannelRetrieveIQCallback implements ElvavoIQCallback
{
    private final String channelId;
    private final ElvavoCCC$RetrieveChannelChatRoomCallBack callback;

    public ElvavoCCC$ChannelRetrieveIQCallback(final String channelId, final ElvavoCCC$RetrieveChannelChatRoomCallBack callback) {
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        if (!(packet instanceof DiscoInfoResponse) || ((DiscoInfoResponse) packet).getDataForm() == null) {
            notifyError(ElvavoError.INVALID_PACKET, null);
            return;
        }
        final ElvavoChatChannel channel = new ElvavoChatChannel();
        channel.setDataForm(((DiscoInfoResponse) packet).getDataForm());
        // Falls back to the requested id as the node when the data form carried none, so
        // onChannelRetrieved sees a node unless both are empty. For example, a form without a
        // node, fetched for id "news", yields the node "news".
        if (TextUtils.isEmpty(channel.getChannelNode()) && !TextUtils.isEmpty(channelId)) {
            channel.setChannelNode(channelId);
        }
        if (callback != null) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onChannelRetrieved(channel);
                }
            });
        }
    }

    @Override
    public void onError(final ElvavoIQ packet) {
        notifyError(ElvavoCCC.toElvavoError(packet.getPacketError()), packet.getPacketError() != null ? packet.getPacketError().getMessage() : null);
    }

    /**
     * Posting is skipped for a null listener, so errors are then dropped silently.
     */
    private void notifyError(final ElvavoError error, final String message) {
        if (callback != null) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRetrieveError(channelId, error, message);
                }
            });
        }
    }
}
