/*
 * Runs when the leave-channel confirmation is accepted. It shows the progress dialog, then starts
 * LeaveChannelTask for the current channel id; LeaveChannelCallback reports the outcome, and each
 * outcome's handler closes the dialog while the fragment is visible.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.content.DialogInterface;

class ChannelSettingsFragment$LeaveChannelConfirmListener implements DialogInterface.OnClickListener {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$LeaveChannelConfirmListener( ChannelSettingsFragment fragment ) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

			fragment.progressDialog.showDialog();
			fragment.runTask(new LeaveChannelTask(fragment.channelId, new ChannelSettingsFragment$LeaveChannelCallback(fragment)));

	}
}
