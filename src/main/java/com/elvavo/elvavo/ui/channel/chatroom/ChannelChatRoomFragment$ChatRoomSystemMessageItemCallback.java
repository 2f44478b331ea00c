/*
 * Handles the action on a system message row by deleting that message from the given channel
 * through ElvavoCCC.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.chat.ElvavoCCC;

class ChannelChatRoomFragment$ChatRoomSystemMessageItemCallback
        implements ChannelSystemMessageAdapter.ContextualCallback {
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$ChatRoomSystemMessageItemCallback(ChannelChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSystemMessageAction(String channelId, String messageId) {
        ElvavoCCC.deleteChannelSystemMessage(channelId, messageId);
    }
}
