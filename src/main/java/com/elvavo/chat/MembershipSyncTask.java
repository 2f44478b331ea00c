/*
 * Applies a full membership reply on the IO executor. Each group becomes a pending
 * GroupInfoSyncPatch, marked read and queued on the room update manager, and then membership is
 * marked synced with the current time. A null or empty group set still marks the sync done; a
 * reply of another type is only logged and leaves the flags unchanged.
 */
package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.groupchat.MembershipResponse;
import com.elvavo.chat.muc.GroupInfoSyncPatch;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.utils.ChatRoomUpdateManager;

import java.util.Set;
import com.elvavo.database.ElvavoDatabase$User;

class MembershipSyncTask implements Runnable {
	final MembershipSyncCallback owner;
	final ElvavoIQ iq;	

	MembershipSyncTask(MembershipSyncCallback owner, ElvavoIQ iq) {
		this.owner = owner;
		this.iq = iq;		
	}

	@Override
	public void run() {
		if (iq instanceof MembershipResponse){
			Set<ElvavoChatGroup> chatGroups = ((MembershipResponse) iq).getGroups();
				
			if (chatGroups != null && !chatGroups.isEmpty()) {
				for (ElvavoChatGroup group : chatGroups) {
					GroupInfoSyncPatch patch = new GroupInfoSyncPatch(group);
					patch.setPending(true);
					patch.setReadStatus(ElvavoChatRoom$ControlMessageReadStatus.Read);
					ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
				}				
			}

			ElvavoDatabase$User.membershipSynced.setBoolean(true);
			ElvavoDatabase$User.membershipSyncTime.setLong(System.currentTimeMillis());
		} else {
			Log.error(ElvavoMUC.TAG,
					"QueryMemberShip: response not instance of MembershipResponse!");
		}
	}
}
