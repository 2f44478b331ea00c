/*
 * Main-thread reaction to a failed channel report. It closes the progress dialog and shows the
 * request-error dialog for the error code; showReportError posts it only while the fragment is
 * visible.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;

class ChannelSettingsFragment$ReportErrorRunnable implements Runnable {

	private final ElvavoError error;
	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$ReportErrorRunnable(final ChannelSettingsFragment fragment, ElvavoError error) {
		super();
		this.fragment = fragment;
		this.error = error;
	}

	@Override
	public void run() {
		fragment.progressDialog.dismiss();
		ElvavoDialogFactory.getInstance().createRequestErrorDialog(
				fragment.getActivity(), error.getCode()).show();
	}
}
