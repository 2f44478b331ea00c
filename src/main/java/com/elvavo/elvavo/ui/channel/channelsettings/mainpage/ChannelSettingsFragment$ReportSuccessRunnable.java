/*
 * Main-thread reaction to a submitted report. It closes the progress dialog, then shows the
 * report-submitted message through showReportSuccess.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

class ChannelSettingsFragment$ReportSuccessRunnable implements Runnable {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$ReportSuccessRunnable( final ChannelSettingsFragment fragment ) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.progressDialog.dismiss();
		fragment.showReportSuccess();
	}
}
