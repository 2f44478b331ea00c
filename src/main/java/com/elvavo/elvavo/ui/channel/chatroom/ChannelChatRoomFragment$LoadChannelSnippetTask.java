/*
 * Reads the channel string for a channel id from ChannelChatRoomManager, then posts it to the main
 * thread. There, LoadAvatarRunnable hands the string to loadAvatar along with the text given here.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.text.TextUtils;

import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelChatRoomFragment$LoadChannelSnippetTask implements Runnable {

    final ChannelChatRoomFragment fragment;
    final String channelId;
    final String text;

    ChannelChatRoomFragment$LoadChannelSnippetTask(ChannelChatRoomFragment ChannelChatRoomFragment, String channelId, String text) {
        this.fragment = ChannelChatRoomFragment;
        this.channelId = channelId;
        this.text = text;
    }

    @Override
    public void run() {
        // A null or empty channel id skips the lookup and passes an empty string on.
        String chatSnippet = !TextUtils.isEmpty(channelId) ? ChannelChatRoomManager.getInstance().getChannelString(channelId, true) : "";
        ElvavoServiceExecutor.postToMainThread(new ChannelChatRoomFragment$LoadChannelSnippetTask$LoadAvatarRunnable(this, chatSnippet));
    }

}
