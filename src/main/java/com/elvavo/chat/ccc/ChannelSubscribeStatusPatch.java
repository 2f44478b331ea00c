/*
 * Sets the local subscribe status of a channel room. For any status other than Subscribed, it also
 * deactivates the current user's administrator entry, so leaving or deletion drops local admin
 * rights. It returns false, with nothing saved, when the status is null or the room is missing.
 */
package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChatRoomUpdateManager;

public class ChannelSubscribeStatusPatch extends ChatRoomUpdateManager.UpdatePatch {

	private static String logTag = ChannelSubscribeStatusPatch.class
			.getSimpleName();

	/**
	 * The status to apply; applyPatch rejects null.
	 */
	private ElvavoCCC$SubscribeStatus subscribeStatus = null;

	public ChannelSubscribeStatusPatch(final ElvavoCCC$SubscribeStatus subscribeStatus) {
		this.subscribeStatus = subscribeStatus;
	}

	@Override
	public String getPatchName() {
		return logTag;
	}

	@Override
	public boolean applyPatch() {
		if (subscribeStatus == null) {
			return false;
		}

		final ManagedObjectContext managedObjectContext = new ManagedObjectContext();

		final DBChannelChatRoom room = ElvavoCCC
				.getChannelChatRoom(managedObjectContext, getRoomId());

		if (room != null) {
			Log.debug(logTag, "Do update for channelId " + getRoomId()
					+ ", Force Update:" + isPending());

			// update subscribing status
			room.setSubscribeStatus(subscribeStatus);

			// Subscribed keeps administrator entries as they are. Every other status removes the
			// current user's admin activity.
			if (subscribeStatus != ElvavoCCC$SubscribeStatus.Subscribed) {

				for (ElvavoChatMember member : ElvavoCCC
						.getChannelAdmins(managedObjectContext, getRoomId())) {
					// Only the first entry matching the current user is deactivated; other
					// administrators are left untouched.
					if (member.isCurrentUser()) {
						member.setActive(false);
						ElvavoCCC.setMemberRole(getRoomId(), member);
						break;
					}
				}
			}

			// The status change and any member update are committed together here.
			managedObjectContext.save();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public long getPatchVersion() {
		// Like the other patches here, it reports version 0.
		return 0L;
	}
}
