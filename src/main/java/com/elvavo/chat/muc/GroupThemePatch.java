/*
 * Sets the theme of an existing group room and records the patch version as the room's group
 * version. It applies when the patch is pending or newer than the room. It returns false for an
 * empty theme, a room missing from the local store, or a stale version.
 */
package com.elvavo.chat.muc;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.utils.ChatRoomUpdateManager;

/**
 * A patch used to update group theme
 */
public class GroupThemePatch extends ChatRoomUpdateManager.UpdatePatch {
	private static String TAG = GroupThemePatch.class.getSimpleName();
	private String theme;
	
	public GroupThemePatch(String theme) {
		super();
		this.theme = theme;
	}

	@Override
	public String getPatchName() {
		return TAG;
	}
	
	@Override
	public boolean applyPatch() {
		
		// A null or empty theme is rejected before any room lookup happens.
		if (TextUtils.isEmpty(theme)) {
			return false;
		}			
		
		boolean bApply = false;
		ElvavoChatRoom room = ElvavoChatRoom.getRoomById(getRoomId());
		if (room != null) {
			ElvavoMUC groupRoom = (ElvavoMUC)room;
			long currentVerstion = groupRoom.getGroupVersion();
			// A pending patch skips the version check. Otherwise a room at version 8 applies a
			// patch at version 9 but ignores one at version 8.
			if (isPending() || currentVerstion < getPatchVersion()) {
				Log.debug(TAG, "Handle Group Theme Patch for room " + getRoomId() + ", Force Update:" + isPending());
				bApply = true;
				// The theme is written before the version, whether or not it differs from the
				// current one.
				groupRoom.setTheme(theme);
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
