/*
 * Applies one subscribe role to a list of user ids in a locally stored channel. For each id it
 * builds a channel member whose role and active flag come from the SubscribeRole and writes it
 * through setMemberRole. When the id is the current user, it also changes the room's read-only
 * flag. It then adds count to the creator-added subscriber total unless the role is NONE. It
 * returns false for empty input or a missing room.
 */
package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatMember.Role;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChatRoomUpdateManager;

public class ChannelModifySubscribersPatch extends ChatRoomUpdateManager.UpdatePatch {

	private static String logTag = ChannelModifySubscribersPatch.class
			.getSimpleName();

	private String[] userIds;
	private ElvavoChatChannel.SubscribeRole role;
	/**
	 * Added to the creator-added subscriber total. It stays 0 unless setCount is called before
	 * applyPatch.
	 */
	private int count = 0;

	public ChannelModifySubscribersPatch(final String[] userIds,
			final ElvavoChatChannel.SubscribeRole role) {
		this.userIds = userIds;
		this.role = role;
	}

	@Override
	public String getPatchName() {
		return logTag;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean applyPatch() {
		if (userIds == null || userIds.length <= 0) {
			return false;
		}

		final ManagedObjectContext managedObjectContext = new ManagedObjectContext();

		final DBChannelChatRoom room = ElvavoCCC
				.getChannelChatRoom(managedObjectContext, getRoomId());

		if (room != null) {
			Log.debug(logTag, "Do Update for channelId " + getRoomId()
					+ ", Force Update:" + isPending());

			// A null role is stored as NONE, so the switch below never sees null and the
			// subscriber total is not changed.
			if (role == null) {
				role = ElvavoChatChannel.SubscribeRole.NONE;
			}

			for (String userId : userIds) {
				ElvavoChatMember member = new ElvavoChatMember(userId);
				member.setType(ElvavoChatType.CHANNEL);
				// MEMBER gives an active Member with a read-only room for the current user.
				// PUBLISHER gives an active Admin with a writable room. NONE gives an inactive
				// Member with a writable room.
				switch (role) {
				case MEMBER:
					member.setRole(Role.Member);
					member.setActive(true);
					if (member.isCurrentUser()) {
						room.setReadonly(true);
					}
					break;
				case PUBLISHER:
					member.setRole(Role.Admin);
					member.setActive(true);
					if (member.isCurrentUser()) {
						room.setReadonly(false);
					}
					break;
				case NONE:
					member.setRole(Role.Member);
					member.setActive(false);
					if (member.isCurrentUser()) {
						room.setReadonly(false);
					}
					break;
				default:
					// Any other role writes nothing for this id, though the room is still saved.
					member = null;
					break;
				}

				if (member != null) {
					ElvavoCCC.setMemberRole(getRoomId(), member);
				}
			}

			if (role != ElvavoChatChannel.SubscribeRole.NONE) {
				// Example: role MEMBER, count 3, stored total 10 gives 13. The total grows once
				// per call, not once per id.
				room.setSubscribersAddedByCreator(room
						.getSubscribersAddedByCreator() + count);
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
