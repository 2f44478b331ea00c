/*
 * Item events plus selecting or cancelling a forwarding channel, each by its channel id.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface ForwardChannelCallback extends BaseChannelItemCallback {
    void onForwardChannelSelect(String channelId);

    void onForwardChannelCancel(String channelId);
}
