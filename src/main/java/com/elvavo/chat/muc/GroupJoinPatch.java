/*
 * Marks a set of members active and writes their roles into an existing group room, then records
 * the patch version as the room's group version. It applies when the patch is pending or newer
 * than the room. It returns false for a null or empty set, a room missing from the local store, or
 * a stale version, and it never creates a room.
 */
package com.elvavo.chat.muc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.utils.ChatRoomUpdateManager;

import java.util.Set;

/**
 * A patch used to handle member join
 */
public class GroupJoinPatch extends ChatRoomUpdateManager.UpdatePatch {
	private static String TAG = GroupJoinPatch.class.getSimpleName();
	private Set<ElvavoChatMember> members;
	
	public GroupJoinPatch(Set<ElvavoChatMember> members) {
		super();
		this.members = members;
	}

	@Override
	public String getPatchName() {
		return TAG;
	}
	
	@Override
	public boolean applyPatch() {
		
		// A null or empty member set is rejected before any room lookup happens.
		if (members == null || members.size() <= 0) {
			return false;
		}			
		
		boolean bApply = false;
		ElvavoChatRoom room = ElvavoChatRoom.getRoomById(getRoomId());
		if (room != null) {
			ElvavoMUC groupRoom = (ElvavoMUC)room;
			long currentVerstion = groupRoom.getGroupVersion();
			// A pending patch skips the version check. Otherwise a room at version 4 applies a
			// patch at version 5 but ignores one at version 4.
			if (isPending() || currentVerstion < getPatchVersion()) {
				Log.debug(TAG, "Handle Group Join Patch for room " + getRoomId() + ", Force Update:" + isPending());
				bApply = true;
				//Update new member information
				for (ElvavoChatMember member : members) {
					// The active flag is set on the member object before updateMemberRole writes
					// it.
					member.setActive(true);
					String memberId = member.getJid();
					Log.debug(TAG, "Sync member " + memberId + " in room " + getRoomId());
					groupRoom.updateMemberRole(member, getPatchVersion(), getPatchTime());
				}
				// The room's version is recorded only after every member has been written.
				groupRoom.setGroupVersion(getPatchVersion());
			}
			else {
				Log.debug(TAG, "currentVersion:" + currentVerstion + " patchVersion:" + getPatchVersion() + ", ignore.");
			}
		}
		else {
			Log.debug(TAG, "room " + getRoomId() + " is not existing in local db , ignore.");
		}
		return bApply;
	}

}
