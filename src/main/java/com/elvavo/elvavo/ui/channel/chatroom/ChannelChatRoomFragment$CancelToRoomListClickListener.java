/*
 * Dialog button listener whose click only cancels the dialog it belongs to. The cancel runs any
 * cancel listener set on that dialog, and the chat room fragment is not touched.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$CancelToRoomListClickListener implements DialogInterface.OnClickListener {

    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$CancelToRoomListClickListener(ChannelChatRoomFragment channelchatroomfragment) {
        fragment = channelchatroomfragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
