package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$4 implements DialogInterface.OnCancelListener {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$4(ChannelChatRoomFragment channelchatroomfragment) {
        this$0 = channelchatroomfragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Any cancel of this dialog sends the user back to the room list.
        this$0.returnToRoomList();
    }
}
