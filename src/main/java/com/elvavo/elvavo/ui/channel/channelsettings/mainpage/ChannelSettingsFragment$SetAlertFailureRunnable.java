/*
 * Undoes the sound switch after a failed alert change. The click had already flipped the switch
 * before the request was sent, so toggle() restores the state from before the click. Then the
 * progress dialog closes and the error dialog shows the code.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;

class ChannelSettingsFragment$SetAlertFailureRunnable implements Runnable {

	final ChannelSettingsFragment$SetAlertCallback owner;
	final ElvavoError error;

	 ChannelSettingsFragment$SetAlertFailureRunnable(final ChannelSettingsFragment$SetAlertCallback owner,
													 ElvavoError error) {
		super();
		this.owner = owner;
		this.error = error;
	}

	@Override
	public void run() {
		owner.fragment.soundSwitch.setEnabled(true);
		owner.fragment.soundSwitch.toggle();
		owner.fragment.progressDialog.dismiss();
		ElvavoDialogFactory.getInstance().createRequestErrorDialog(
				owner.fragment.getActivity(), error.getCode()).show();
	}
}
