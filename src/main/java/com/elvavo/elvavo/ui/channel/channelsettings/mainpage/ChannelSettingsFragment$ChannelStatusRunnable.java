/*
 * Worker-thread half of the avatar refresh. It looks up the room's channel string through
 * ChannelChatRoomManager and posts it to the main thread, where ChannelStatusResultRunnable loads
 * it as the icon.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelSettingsFragment$ChannelStatusRunnable implements Runnable {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$ChannelStatusRunnable( final ChannelSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// With no room loaded, the string is empty.
		final String status = (fragment.chatRoom != null) ?
				ChannelChatRoomManager.getInstance().getChannelString(fragment.chatRoom.getChannelId(), true) : "";
		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$ChannelStatusResultRunnable(this, status));
	}
}
