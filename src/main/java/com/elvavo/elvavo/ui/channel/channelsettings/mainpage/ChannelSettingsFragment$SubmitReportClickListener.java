/*
 * Submit button of the report dialog. It shows the progress dialog and starts
 * SubmitChannelReportTask with the channel id and the text in the edit field at the moment of the
 * click; SubmitChannelReportCallback handles the result.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.content.DialogInterface;
import android.widget.EditText;

class ChannelSettingsFragment$SubmitReportClickListener implements DialogInterface.OnClickListener {

	final ChannelSettingsFragment fragment;
	final EditText reportEdit;

	 ChannelSettingsFragment$SubmitReportClickListener(final ChannelSettingsFragment fragment, EditText reportEdit) {
		super();
		this.fragment = fragment;
		this.reportEdit = reportEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			fragment.progressDialog.showDialog();

			fragment.runTask(new SubmitChannelReportTask(fragment.channelId,
					reportEdit.getText().toString(), new ChannelSettingsFragment$SubmitChannelReportCallback(fragment)));
	}
}
