/*
 * Retry button of the icon-upload error dialog. It shows the progress dialog again and re-runs the
 * upload with the iconPath already kept on the fragment.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.content.DialogInterface;

class ChannelSettingsFragment$RetryUploadClickListener implements DialogInterface.OnClickListener {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$RetryUploadClickListener(final ChannelSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			fragment.progressDialog.showDialog();

			fragment.uploadChannelIcon();
	}
}
