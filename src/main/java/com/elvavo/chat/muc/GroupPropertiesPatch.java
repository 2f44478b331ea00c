/*
 * Hands each property in a collection to an existing group room, then records the patch version as
 * the room's group version. It applies when the patch is pending or newer than the room. It
 * returns false for a null or empty collection, a room missing from the local store, or a stale
 * version.
 */
package com.elvavo.chat.muc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.chat.MessageElementFactory.MessageProperty;
import com.elvavo.utils.ChatRoomUpdateManager;

import java.util.Collection;

/**
 * A patch used to process group properties
 */
public class GroupPropertiesPatch extends ChatRoomUpdateManager.UpdatePatch {
	private static String TAG = GroupPropertiesPatch.class.getSimpleName();
	private Collection<MessageProperty> properties;
	
	public GroupPropertiesPatch(Collection<MessageProperty> properties) {
		super();
		this.properties = properties;
	}

	@Override
	public String getPatchName() {
		return TAG;
	}
	
	@Override
	public boolean applyPatch() {		
		// A null or empty property collection is rejected before any room lookup happens.
		if (properties == null || properties.size() <= 0) {
			return false;
		}			
		
		boolean bApply = false;
		ElvavoChatRoom room = ElvavoChatRoom.getRoomById(getRoomId());
		if (room != null) {
			ElvavoMUC groupRoom = (ElvavoMUC)room;
			long currentVerstion = groupRoom.getGroupVersion();
			// A pending patch skips the version check. Otherwise a room at version 2 ignores a
			// patch at version 2.
			if (isPending() || currentVerstion < getPatchVersion()) {
				Log.debug(TAG, "Handle Group Properties Patch for room " + getRoomId() + ", Force Update:" + isPending());
				bApply = true;
				for (MessageProperty property : properties) {
					// Each property is handled with this patch's sequence, version and time,
					// whereas GroupInfoSyncPatch passes -1 as the sequence.
					groupRoom.handleGroupProperty(property, getPatchSequence(), getPatchVersion(), getPatchTime());
				}
				// The version is stored after every property has been handled.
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
