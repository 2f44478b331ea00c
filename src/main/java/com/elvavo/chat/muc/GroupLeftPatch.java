/*
 * Marks a set of members inactive and writes their roles into an existing group room, recording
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
 * A patch used to handle member left
 */
public class GroupLeftPatch extends ChatRoomUpdateManager.UpdatePatch {
	private static String TAG = GroupLeftPatch.class.getSimpleName();
	private Set<ElvavoChatMember> members;
	
	public GroupLeftPatch(Set<ElvavoChatMember> members) {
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
			// A pending patch skips the version check. Otherwise the room's version must be
			// strictly lower than the patch's: a room at 3 applies patch 4 but ignores patch 3.
			if (isPending() || currentVerstion < getPatchVersion()) {
				Log.debug(TAG, "Handle Group Left Patch for room " + getRoomId() + ", Force Update:" + isPending());
				bApply = true;
				// Unlike GroupJoinPatch, the room's version is stored before the members are
				// updated.
				groupRoom.setGroupVersion(getPatchVersion());
				//Update member information
				for (ElvavoChatMember member: members) {
					// Members that left are marked inactive and written with the patch's version
					// and time, not removed.
					member.setActive(false);
					String memberId = member.getJid();
					Log.debug(TAG, "Remove member " + memberId + " from room " + getRoomId());
					groupRoom.updateMemberRole(member, getPatchVersion(), getPatchTime());
				}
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
