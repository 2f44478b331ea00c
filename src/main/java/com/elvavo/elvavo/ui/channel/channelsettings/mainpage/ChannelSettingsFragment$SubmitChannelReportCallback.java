/*
 * Relays the outcome of SubmitChannelReportTask. Success goes to onReportSent and failure goes to
 * showReportError; both check visibility and post their dialog work to the main thread.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.type.ElvavoError;

class ChannelSettingsFragment$SubmitChannelReportCallback implements SubmitChannelReportTask.Callback {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$SubmitChannelReportCallback( final ChannelSettingsFragment ref ) {
		super();
		fragment = ref;
	}

	@Override
	public void onSubmitted(SubmitChannelReportTask task) {
		fragment.onReportSent();
	}

	@Override
	public void onSubmitError(SubmitChannelReportTask task, ElvavoError anError, String requestId) {
		fragment.showReportError(anError, requestId);
	}
}
