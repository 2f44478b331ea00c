/*
 * Marks the local record of one channel as deleted and read-only. It loads the room by id in a
 * fresh ManagedObjectContext and saves the two changes. The boolean result tells whether a local
 * room existed to change.
 */
package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChatRoomUpdateManager;

public class ChannelDeletionPatch extends ChatRoomUpdateManager.UpdatePatch {

	private static String logTag = ChannelDeletionPatch.class.getSimpleName();

	@Override
	public String getPatchName() {
		return logTag;
	}

	@Override
	public boolean applyPatch() {
		final ManagedObjectContext managedObjectContext = new ManagedObjectContext();

		final DBChannelChatRoom room = ElvavoCCC
				.getChannelChatRoom(managedObjectContext, getRoomId());

		if (room != null) {
			Log.debug(logTag, "Do Deletion for channelId " + getRoomId()
					+ ", Force Update:" + isPending());
			// mark the channel as deleted
			room.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Deleted);
			room.setReadonly(true);
			managedObjectContext.save();

			return true;
		}

		// False means no local room matched the id, so nothing was written or saved.
		return false;
	}

	@Override
	public long getPatchVersion() {
		// Every patch here reports version 0.
		return 0L;
	}

}
