/*
 * Broadcast receiver subclass that hands each YouTube item parsed by its base class to the chat
 * room fragment, which does the sending.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.Context;
import android.content.Intent;

import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;

class ChannelChatRoomFragment$YoutubeItemReceiver extends YoutubeShareBroadcastReceiver {

    /**
     * Set once at construction; every received item is passed through this fragment.
     */
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$YoutubeItemReceiver(ChannelChatRoomFragment channelchatroomfragment) {
        fragment = channelchatroomfragment;
    }

    @Override
    public void onYoutubeItemReceived(Context context, Intent intent, YoutubeItem youtubeitem) {
        // Every received item goes straight to sendYoutubeItem, with no filtering or confirmation
        // here.
        fragment.sendYoutubeItem(youtubeitem);
    }
}
