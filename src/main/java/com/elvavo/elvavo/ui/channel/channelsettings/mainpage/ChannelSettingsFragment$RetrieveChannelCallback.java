/*
 * Receives the outcome of the channel lookup started in onViewCreated. On success it stores the
 * room on the fragment before calling showChannel, which reads chatRoom throughout. On failure it
 * hands off to onChannelLoadFailed, which shows a toast.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;

class ChannelSettingsFragment$RetrieveChannelCallback implements ChannelChatRoomManager.RetrieveChannelChatRoomCallback {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$RetrieveChannelCallback( final ChannelSettingsFragment fragment ) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onChannelRetrieved(DBChannelChatRoom channelChatRoom) {
		fragment.chatRoom = channelChatRoom;
		fragment.showChannel();
	}

	@Override
	public void onRetrieveFailed(String channelId, ElvavoError aError,
								 String requestString) {
		fragment.onChannelLoadFailed();
	}
}
