package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.Context;
import android.content.Intent;

import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;

class ChannelChatRoomFragment$25 extends YoutubeShareBroadcastReceiver {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$25(ChannelChatRoomFragment channelchatroomfragment) {
        this$0 = channelchatroomfragment;
    }

    @Override
    public void onYoutubeItemReceived(Context context, Intent intent, YoutubeItem youtubeitem) {
        // Every received item goes straight to sendYoutubeItem, with no filtering or confirmation
        // here.
        this$0.sendYoutubeItem(youtubeitem);
    }
}
