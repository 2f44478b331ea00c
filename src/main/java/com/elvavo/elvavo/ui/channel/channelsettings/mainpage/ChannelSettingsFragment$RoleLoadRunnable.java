/*
 * Worker-thread half of the role load. It asks ElvavoCCC for the current user's role in the given
 * room through a fresh ManagedObjectContext, writes it to fragment.myRole, and posts
 * RoleLoadResultRunnable to apply it on the main thread.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelSettingsFragment$RoleLoadRunnable implements Runnable {

	final ChannelSettingsFragment fragment;
	final DBChannelChatRoom room;

	 ChannelSettingsFragment$RoleLoadRunnable(final ChannelSettingsFragment fragment,
											  DBChannelChatRoom room) {
		super();
		this.fragment = fragment;
		this.room = room;
	}

	@Override
	public void run() {
		ManagedObjectContext moc = new ManagedObjectContext();
		if (room != null) {
			fragment.myRole = ElvavoCCC.getChannelMemberRole(moc,
					room.getChannelId(), fragment.currentUserId);
		} else {
			// No room means no role; applyRoleControls then returns without changing anything.
			fragment.myRole = null;
		}
		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$RoleLoadResultRunnable(this));
	}
}
