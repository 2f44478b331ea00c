/*
 * When the user cancels the dialog this listener is set on, the fragment exits the room.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$ExitRoomCancelListener implements DialogInterface.OnCancelListener {

    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$ExitRoomCancelListener(ChannelChatRoomFragment channelchatroomfragment) {
        fragment = channelchatroomfragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.exitRoom();
    }
}
