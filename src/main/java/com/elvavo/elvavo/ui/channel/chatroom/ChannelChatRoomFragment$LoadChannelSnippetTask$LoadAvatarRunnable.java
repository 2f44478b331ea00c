/*
 * Main-thread step that passes the snippet loaded by LoadChannelSnippetTask to the fragment's
 * loadAvatar, together with that task's text and channel id.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

class ChannelChatRoomFragment$LoadChannelSnippetTask$LoadAvatarRunnable implements Runnable {

    final ChannelChatRoomFragment$LoadChannelSnippetTask task;
    final String text;

    ChannelChatRoomFragment$LoadChannelSnippetTask$LoadAvatarRunnable(ChannelChatRoomFragment$LoadChannelSnippetTask task, String s) {
        this.task = task;
        text = s;
    }

    @Override
    public void run() {
        task.fragment.loadAvatar(text, task.text, task.channelId);
    }

}
