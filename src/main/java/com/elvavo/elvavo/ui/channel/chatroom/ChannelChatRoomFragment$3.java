package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$3 implements DialogInterface.OnClickListener {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$3(ChannelChatRoomFragment channelchatroomfragment) {
        this$0 = channelchatroomfragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Uses cancel() so a registered OnCancelListener runs, not just a plain dismissal.
        dialogInterface.cancel();
    }
}
