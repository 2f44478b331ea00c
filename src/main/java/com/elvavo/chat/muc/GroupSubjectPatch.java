/*
 * Renames an existing group room to a new subject and records a subject-change control message.
 * The subject is stored as the patch info in the constructor and read back in applyPatch. The
 * patch applies when it is pending or newer than the room's group version.
 */
package com.elvavo.chat.muc;

import android.text.TextUtils;

import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.utils.ChatRoomUpdateManager;

/**
 * A patch used to update group subject
 */
public class GroupSubjectPatch extends ChatRoomUpdateManager.UpdatePatch {
	private static String TAG = GroupSubjectPatch.class.getSimpleName();
	
	public GroupSubjectPatch(String subject) {
		super();
		// getPatchInfo in applyPatch reads back the subject set here.
		setPatchInfo(subject);
	}
	
	@Override
	public String getPatchName() {
		return TAG;
	}
	
	@Override
	public boolean applyPatch() {
		
		String subject = getPatchInfo();
		// A null or empty subject is rejected before any room lookup happens.
		if (TextUtils.isEmpty(subject)) {
			return false;
		}
		
		boolean bApply = false;
		ElvavoChatRoom room = ElvavoChatRoom.getRoomById(getRoomId());
		if (room != null) {
			ElvavoMUC groupRoom = (ElvavoMUC)room;
			long currentVerstion = groupRoom.getGroupVersion();
			if (isPending() || currentVerstion < getPatchVersion()) {
				// The patch counts as applied once the version check passes, even when the subject
				// is unchanged. In that case, though, no message is inserted and the room's
				// version is not updated.
				bApply = true;
				String currentSubject = groupRoom.getDisplayName();
				// Only handle the patch when the subject actually differs from the current one
				if(TextUtils.isEmpty(currentSubject) || !currentSubject.equals(subject)) {
					Log.debug(TAG, "Handle Group Subject Patch for room " + getRoomId() + ", Force Update:" + isPending());
					// The control message is inserted with the patch's time, sequence and version
					// before the room is renamed, and the version is stored last.
					groupRoom.insertControlMessage(getPatchTime(), MessageContentType.groupchat_subject, getPatchSequence(), getPatchVersion());
					groupRoom.setRoomName(subject);
					groupRoom.setGroupVersion(getPatchVersion());
				}
				else {
					Log.debug(TAG, "Nothing Change, ignore");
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
