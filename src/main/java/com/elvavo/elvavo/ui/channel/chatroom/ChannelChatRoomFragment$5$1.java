package com.elvavo.elvavo.ui.channel.chatroom;

class ChannelChatRoomFragment$5$1 implements Runnable {

    final ChannelChatRoomFragment$5 this$1;
    final String text;

    ChannelChatRoomFragment$5$1(ChannelChatRoomFragment$5 task, String s) {
        this.this$1 = task;
        text = s;
    }

    @Override
    public void run() {
        // This runs on the main thread and passes the looked-up snippet first, then the original
        // text.
        this$1.fragment.loadAvatar(text, this$1.text, this$1.channelId);
    }

}
