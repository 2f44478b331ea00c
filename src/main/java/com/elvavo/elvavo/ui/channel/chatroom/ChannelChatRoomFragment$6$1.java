package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatMember;

class ChannelChatRoomFragment$6$1 implements Runnable {

    final ChannelChatRoomFragment$6 this$1;
    final ElvavoChatMember.Role role;
    final ElvavoCCC$SubscribeStatus status;

    ChannelChatRoomFragment$6$1(ChannelChatRoomFragment$6 task, ElvavoChatMember.Role role1, ElvavoCCC$SubscribeStatus subscribestatus) {
        this.this$1 = task;
        role = role1;
        status = subscribestatus;
    }

    @Override
    public void run() {
        // Applies a role and status that were both captured before posting, so they reflect the
        // moment of lookup.
        this$1.fragment.updateMembership(role, status);
    }
}
