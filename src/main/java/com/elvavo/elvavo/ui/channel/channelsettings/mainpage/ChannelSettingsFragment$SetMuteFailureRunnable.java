/*
 * Undoes the mute switch after a failed change. It re-enables the switch and toggles it back to
 * its state before the click, since the click had already flipped it. Then it closes the progress
 * dialog and shows the error dialog for the code.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;

class ChannelSettingsFragment$SetMuteFailureRunnable implements Runnable {

	final ChannelSettingsFragment$SetMuteCallback owner;
	final ElvavoError error;

	 ChannelSettingsFragment$SetMuteFailureRunnable(final ChannelSettingsFragment$SetMuteCallback owner,
													ElvavoError error) {
		super();
		this.owner = owner;
		this.error = error;
	}

	@Override
	public void run() {
		owner.fragment.muteSwitch.setEnabled(true);
		owner.fragment.muteSwitch.toggle();
		owner.fragment.progressDialog.dismiss();
		ElvavoDialogFactory.getInstance().createRequestErrorDialog(
				owner.fragment.getActivity(), error.getCode()).show();
	}
}
