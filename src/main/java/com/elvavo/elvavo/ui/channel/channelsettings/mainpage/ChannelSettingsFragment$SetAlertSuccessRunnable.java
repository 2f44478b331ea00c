/*
 * Applies a confirmed alert setting: the room object takes the confirmed value, the sound switch
 * is re-enabled, and the progress dialog closes. The switch keeps the checked state the click gave
 * it.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$SetAlertSuccessRunnable implements Runnable {

	final ChannelSettingsFragment$SetAlertCallback owner;
	final boolean alertEnabled;

	 ChannelSettingsFragment$SetAlertSuccessRunnable(final ChannelSettingsFragment$SetAlertCallback owner,
													 boolean alertEnabled) {
		super();
		this.owner = owner;
		this.alertEnabled = alertEnabled;
	}

	@Override
	public void run() {

		// Update chat room settings
		owner.fragment.chatRoom.setAlertMode(alertEnabled);
		
		// Update local UI
		owner.fragment.soundSwitch.setEnabled(true);

		// Dismiss the progress dialog
		owner.fragment.progressDialog.dismiss();
	}
}
