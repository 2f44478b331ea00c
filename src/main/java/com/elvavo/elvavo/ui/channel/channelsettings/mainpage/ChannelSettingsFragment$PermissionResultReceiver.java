/*
 * Receives the local permission-result broadcast and, when permission was granted, starts the
 * media picker. Request 801 opens the gallery with result code 10100, and 802 opens the camera
 * with 10300; onActivityResult later takes the chosen file under those two codes.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.elvavo.imageeditor.PickMediaSession;

class ChannelSettingsFragment$PermissionResultReceiver extends BroadcastReceiver {

	final ChannelSettingsFragment fragment;

	ChannelSettingsFragment$PermissionResultReceiver(ChannelSettingsFragment channelsettingsfragment) {
		fragment = channelsettingsfragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing request code reads as -1, which matches no case.
		int i = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
		// A denied or absent result does nothing, and no picker builder is created.
		if (intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false)) {
			PickMediaSession.Builder builder = fragment.createPickMediaBuilder();
			switch (i) {
				case 801:
					PickMediaSession.start(fragment, builder, PickMediaSession.Task.GALLERY, 10100);
					break;
				case 802:
					PickMediaSession.start(fragment, builder, PickMediaSession.Task.CAMERA, 10300);
					break;
				default:
					break;
			}
		}
	}
}
