/*
 * Writes one edited channel field into local storage. Title and description go onto the room
 * record; profile photo and theme go into room properties. It returns false when the field is null
 * or no room exists. Otherwise it saves and returns true.
 */
package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$Property;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChatRoomUpdateManager;

public class ChannelPropertiesPatch extends ChatRoomUpdateManager.UpdatePatch {

	private static String logTag = ChannelPropertiesPatch.class
			.getSimpleName();

	private ElvavoChatChannel.Field field;
	/**
	 * Stored exactly as given, including null.
	 */
	private String value;

	public ChannelPropertiesPatch(final ElvavoChatChannel.Field field, final String value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public String getPatchName() {
		return logTag;
	}

	@Override
	public boolean applyPatch() {
		if (field == null) {
			return false;
		}

		final ManagedObjectContext managedObjectContext = new ManagedObjectContext();

		final DBChannelChatRoom room = ElvavoCCC
				.getChannelChatRoom(managedObjectContext, getRoomId());

		if (room != null) {
			Log.debug(logTag, "Do update for channelId " + getRoomId()
					+ ", Force Update:" + isPending());

			// Title and description change the room object directly, while photo and theme go
			// through setRoomProperty on the same context, so one save covers both kinds.
			switch (field) {
			case TITLE:
				room.setChannelName(value);
				break;
			case DESCRIPTION:
				room.setDescription(value);
				break;
			case PROFILE_PHOTO:
				ElvavoCCC.setRoomProperty(managedObjectContext,
						getRoomId(), ElvavoCCC$Property.channelImageUrl, value);
				break;
			case THEME:
				ElvavoCCC.setRoomProperty(managedObjectContext,
						getRoomId(), ElvavoCCC$Property.theme, value);
				break;
			default:
				// Other fields change nothing, yet the room is still saved and the result is true.
				break;
			}

			managedObjectContext.save();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public long getPatchVersion() {
		return 0L;
	}

}
