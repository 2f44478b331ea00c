/*
 * Applies a confirmed mute setting to the room object and to both switches, then closes the
 * progress dialog.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$SetMuteSuccessRunnable implements Runnable {

	final ChannelSettingsFragment$SetMuteCallback owner;
	final boolean muted;

	 ChannelSettingsFragment$SetMuteSuccessRunnable(final ChannelSettingsFragment$SetMuteCallback owner,
													boolean muted) {
		super();
		this.owner = owner;
		this.muted = muted;
	}

	@Override
	public void run() {

		// Update chat room settings
		owner.fragment.chatRoom.setMuteMode(muted);
		// Muting also switches alerts off in the room, and unmuting switches them on. This matches
		// updateNotificationSwitches, which shows sound unchecked and disabled while muted.
		owner.fragment.chatRoom.setAlertMode(!muted);

		// Update local UI
		owner.fragment.muteSwitch.setEnabled(true);
		// The sound switch is usable only while the channel is unmuted.
		owner.fragment.soundSwitch.setEnabled(!muted);

		// Dismiss the progress dialog
		owner.fragment.progressDialog.dismiss();
	}
}
