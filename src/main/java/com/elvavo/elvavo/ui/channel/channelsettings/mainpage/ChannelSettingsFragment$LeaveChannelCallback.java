/*
 * Relays the result of LeaveChannelTask to the fragment. Success goes to onChannelLeft and failure
 * goes to showLeaveError with the error and request id; both fragment methods post their UI work
 * to the main thread.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.type.ElvavoError;

class ChannelSettingsFragment$LeaveChannelCallback implements LeaveChannelTask.Callback {

	final ChannelSettingsFragment owner;

	 ChannelSettingsFragment$LeaveChannelCallback( final ChannelSettingsFragment ownerRef ) {
		super();
		owner = ownerRef;
	}

	@Override
	public void onLeft(LeaveChannelTask aTask) {
		owner.onChannelLeft();
	}

	@Override
	public void onLeaveError(LeaveChannelTask aTask, ElvavoError anError,
							 String requestId) {
		owner.showLeaveError(anError, requestId);
	}
}
