/*
 * Applies a mute change in a fixed order. It sets the room's mute mode, dismisses the progress
 * dialog, and only then refreshes the subscriber count and the channel title.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

class ChannelChatRoomFragment$SetMuteCallback$ApplyMuteRunnable implements Runnable {
    final ChannelChatRoomFragment$SetMuteCallback callback;
    final boolean mute;

    ChannelChatRoomFragment$SetMuteCallback$ApplyMuteRunnable(ChannelChatRoomFragment$SetMuteCallback callback, boolean mute) {
        this.callback = callback;
        this.mute = mute;
    }

    @Override
    public void run() {
        callback.fragment.channelRoom.setMuteMode(mute);
        callback.fragment.progressDialog.dismiss();
        callback.fragment.refreshSubscriberCount();
        callback.fragment.updateChannelTitle();
    }
}
