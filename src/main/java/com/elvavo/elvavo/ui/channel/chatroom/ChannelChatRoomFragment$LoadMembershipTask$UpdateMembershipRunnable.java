/*
 * Main-thread step that applies the role and subscribe status read by LoadMembershipTask through
 * the fragment's updateMembership. Both values are fixed when the task reads them, so the update
 * reflects that moment.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatMember;

class ChannelChatRoomFragment$LoadMembershipTask$UpdateMembershipRunnable implements Runnable {

    final ChannelChatRoomFragment$LoadMembershipTask task;
    final ElvavoChatMember.Role role;
    final ElvavoCCC$SubscribeStatus status;

    ChannelChatRoomFragment$LoadMembershipTask$UpdateMembershipRunnable(ChannelChatRoomFragment$LoadMembershipTask task, ElvavoChatMember.Role role, ElvavoCCC$SubscribeStatus status) {
        this.task = task;
        this.role = role;
        this.status = status;
    }

    @Override
    public void run() {
        task.fragment.updateMembership(role, status);
    }
}
