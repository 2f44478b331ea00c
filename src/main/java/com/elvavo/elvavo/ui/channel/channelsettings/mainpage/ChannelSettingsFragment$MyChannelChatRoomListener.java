/*
 * Bridges channel change events from ChannelChatRoomManager to the fragment's handler.
 * isInterestedIn filters events by the channel id fixed at construction. Each event becomes a
 * handler message whose what code picks the branch in dispatchMessage: 1000 for name, 1010 for
 * description, 1020 for icon URL, 1040 for admin change. Posting through the handler moves the
 * view work onto the handler's thread. Every callback checks that the handler exists before
 * posting.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.text.TextUtils;

import com.elvavo.elvavo.utils.BaseChannelChatRoomListener;

class ChannelSettingsFragment$MyChannelChatRoomListener extends BaseChannelChatRoomListener {

	final ChannelSettingsFragment fragment;
	private String channelId;

	 ChannelSettingsFragment$MyChannelChatRoomListener( final ChannelSettingsFragment fragment,
														String channelId ) {
		super();
		this.fragment = fragment;
		this.channelId = channelId;
	}

	@Override
	public boolean isInterestedIn(String channelId) {
		return channelId.equals(this.channelId);
	}

	@Override
	public void onChannelNameChanged(String channelId, String newName) {
		if (fragment.handler != null) {
			fragment.handler.obtainMessage(1000, newName).sendToTarget();
		}
	}

	@Override
	public void onDescriptionChanged(String channelId, String newDesc) {
		if (fragment.handler != null) {
			fragment.handler.obtainMessage(1010, newDesc).sendToTarget();
		}
	}

	@Override
	public void onChannelImageChanged(String channelId, String channelName,
									  String iconUrl) {
		// A null or empty icon URL sends no message, so the avatar stays as it is.
		if (!TextUtils.isEmpty(iconUrl) && fragment.handler != null) {
			fragment.handler.obtainMessage(1020, iconUrl)
					.sendToTarget();
		}
	}

	@Override
	public void onAdminAdded(String channelId, String changedAdminMSISDN) {
		if (fragment.handler != null) {
			fragment.handler.obtainMessage(1040,
					changedAdminMSISDN).sendToTarget();
		}
	}

	@Override
	public void onAdminRemoved(String channelId, String changedAdminMSISDN) {
		// Removal uses the same code as addition, 1040. dispatchMessage only checks whether the
		// named member is the current user and reloads the role either way.
		if (fragment.handler != null) {
			fragment.handler.obtainMessage(1040,
					changedAdminMSISDN).sendToTarget();
		}
	}
}
