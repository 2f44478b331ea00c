/*
 * Runs on the IO executor for GroupInfoCallback: it casts the reply to GroupInfoResponse and
 * queues its group as a pending GroupInfoSyncPatch on the room update manager, so the reply must
 * be a GroupInfoResponse.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.groupchat.GroupInfoResponse;
import com.elvavo.chat.muc.GroupInfoSyncPatch;
import com.elvavo.utils.ChatRoomUpdateManager;

class GroupInfoUpdateTask implements Runnable {
	final GroupInfoCallback owner;
	final ElvavoIQ iq;

	GroupInfoUpdateTask(GroupInfoCallback owner, ElvavoIQ iq) {
		this.owner = owner;
		this.iq = iq;
	}

	@Override
	public void run() {
		GroupInfoResponse groupInfoResponse = (GroupInfoResponse) iq;
		ChatRoomUpdateManager.UpdatePatch patch = new GroupInfoSyncPatch(groupInfoResponse.getGroup());
		patch.setPending(true);
		ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
	}
}
