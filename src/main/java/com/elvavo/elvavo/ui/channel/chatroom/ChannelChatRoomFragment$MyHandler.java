/*
 * Delivers UI messages to the fragment through a weak reference, so a queued message does not keep
 * the fragment in memory. A message that arrives after the fragment is collected or detached is
 * only logged.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;

import java.lang.ref.WeakReference;

class ChannelChatRoomFragment$MyHandler extends Handler {
    private final WeakReference<ChannelChatRoomFragment> fragmentRef;

    public ChannelChatRoomFragment$MyHandler(ChannelChatRoomFragment fragment) {
        super();
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        ChannelChatRoomFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.handleMessage(msg);
        } else {
            Log.debug(ChannelChatRoomFragment.TAG, "ChannelChatRoomFragment has been released from view.");
        }
    }
}
