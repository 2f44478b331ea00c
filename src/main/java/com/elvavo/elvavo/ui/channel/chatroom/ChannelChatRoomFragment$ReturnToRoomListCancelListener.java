/*
 * When the user cancels the dialog this listener is set on, the fragment returns to the room list
 * through returnToRoomList.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$ReturnToRoomListCancelListener implements DialogInterface.OnCancelListener {

    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$ReturnToRoomListCancelListener(ChannelChatRoomFragment channelchatroomfragment) {
        fragment = channelchatroomfragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.returnToRoomList();
    }
}
