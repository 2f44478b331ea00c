/*
 * Writes role changes for a set of members into an existing group room, then records the patch
 * version as the room's group version. It applies when the patch is pending or newer than the
 * room. It returns false for a null or empty set, a room missing from the local store, or a stale
 * version, and it never creates a room or changes membership.
 */
package com.elvavo.chat.muc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.utils.ChatRoomUpdateManager;

import java.util.Set;

/**
 * A patch used to handle member role change
 */
public class GroupRolePatch extends ChatRoomUpdateManager.UpdatePatch {
	private static String TAG = GroupRolePatch.class.getSimpleName();
	private Set<ElvavoChatMember> members;
	
	public GroupRolePatch(Set<ElvavoChatMember> members) {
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
			// strictly lower, so a room at 6 ignores a patch at 6.
			if (isPending() || currentVerstion < getPatchVersion()) {
				Log.debug(TAG, "Handle Group Role Patch for room " + getRoomId() + ", Force Update:" + isPending());
				bApply = true;
				//Update member information
				for (ElvavoChatMember member : members) {
					// Only the log uses the jid; the member object is passed to updateMemberRole
					// unchanged.
					String memberId = member.getJid();
					Log.debug(TAG, "Update member " + memberId + " in room " + getRoomId());
					// Members get the patch's group version, which setGroupVersion below gives
					// the room. The active flag is left unchanged.
					groupRoom.updateMemberRole(member, getPatchVersion(), getPatchTime());
				}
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
