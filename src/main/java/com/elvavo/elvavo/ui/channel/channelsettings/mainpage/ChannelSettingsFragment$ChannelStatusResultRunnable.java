/*
 * Main-thread half of the avatar refresh. It takes the string fetched on a worker thread and
 * passes it to loadAvatarImage as the icon URL, together with the room's name and the channel id.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$ChannelStatusResultRunnable implements Runnable {

	final ChannelSettingsFragment$ChannelStatusRunnable owner;
	final String status;

	 ChannelSettingsFragment$ChannelStatusResultRunnable(final ChannelSettingsFragment$ChannelStatusRunnable owner,
														 String status) {
		super();
		this.owner = owner;
		this.status = status;
	}

	@Override
	public void run() {
		owner.fragment.loadAvatarImage(status, owner.fragment.chatRoom.getChannelName(),
				owner.fragment.channelId);
	}
}
