package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.DialogInterface;

class ChannelChatRoomFragment$26 implements DialogInterface.OnClickListener {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$26(ChannelChatRoomFragment channelchatroomfragment) {
        this$0 = channelchatroomfragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Uses cancel() rather than dismiss(), so the dialog's OnCancelListener, if one is set,
        // also runs.
        dialogInterface.cancel();
    }

}
