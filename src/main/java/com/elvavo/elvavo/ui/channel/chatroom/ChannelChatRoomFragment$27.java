package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$27 implements DialogInterface.OnCancelListener {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$27(ChannelChatRoomFragment channelchatroomfragment) {
        this$0 = channelchatroomfragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Any cancel of this dialog leaves the room, not only a button press.
        this$0.exitRoom();
    }
}
