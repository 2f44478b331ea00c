/*
 * Reads the current user's member role in the room's channel and the subscribe status, then posts
 * both values to the main thread, where UpdateMembershipRunnable applies them.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelChatRoomFragment$LoadMembershipTask implements Runnable {

    final ChannelChatRoomFragment fragment;
    final DBChannelChatRoom room;

    ChannelChatRoomFragment$LoadMembershipTask(ChannelChatRoomFragment ChannelChatRoomFragment, DBChannelChatRoom chatRoom) {
        this.fragment = ChannelChatRoomFragment;
        this.room = chatRoom;
    }

    @Override
    public void run() {
        // A new ManagedObjectContext is built for each lookup. The role is keyed by the room's
        // channel id and the fragment's currentUserId.
        ElvavoChatMember.Role role = ElvavoCCC.getChannelMemberRole(new ManagedObjectContext(), room.getChannelId(), fragment.currentUserId);
        // The status comes from the fragment's channelRoom, not from the room passed to this task.
        ElvavoCCC$SubscribeStatus subscribestatus = fragment.channelRoom.getSubscribeStatus();
        ElvavoServiceExecutor.postToMainThread(new ChannelChatRoomFragment$LoadMembershipTask$UpdateMembershipRunnable(this, role, subscribestatus));
    }

}
