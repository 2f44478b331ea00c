/*
 * Closes the fragment's progress dialog; onIconUploaded posts it to the main thread after an icon
 * upload finishes.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$DismissRunnable implements Runnable {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$DismissRunnable(final ChannelSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.progressDialog.dismiss();
	}
}
