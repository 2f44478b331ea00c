/*
 * Main-thread reaction to a failed leave. It closes the progress dialog only if the fragment is
 * still visible, then shows the factory's request-error dialog for the error code.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;

class ChannelSettingsFragment$LeaveErrorRunnable implements Runnable {

	private final ElvavoError error;
	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$LeaveErrorRunnable( ChannelSettingsFragment channelSettingsFragment, ElvavoError error) {
		super();
		fragment = channelSettingsFragment;
		this.error = error;
	}

	@Override
	public void run() {
		if(fragment.isVisible()) {
			fragment.progressDialog.dismiss();
		}
		// The error dialog is built from the current activity and shown whether or not the
		// fragment is visible.
		ElvavoDialogFactory.getInstance().createRequestErrorDialog(fragment.getActivity(), error.getCode()).show();
	}
}
