/*
 * Handles the gallery-or-camera choice for a new channel icon by asking the activity for the
 * matching permission. The request codes 801 and 802 come back through PermissionResultReceiver,
 * which then starts the picker.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.content.DialogInterface;

import com.elvavo.Log;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

class ChannelSettingsFragment$ImageSourceClickListener implements DialogInterface.OnClickListener {

	final ChannelSettingsFragment fragment;
	final MainActivity activity;

	 ChannelSettingsFragment$ImageSourceClickListener(final ChannelSettingsFragment fragment,
													  MainActivity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			// The dialog can outlive the fragment's visible state, so picks made after it is
			// hidden are logged and dropped.
			if (!fragment.isVisible()) {
				Log.info(ChannelSettingsFragment.logTag, "This fragment has been released.");
				return;
			}
			// Positions follow the item order in showIconPickerDialog: 0 is gallery, 1 is camera;
			// anything else is ignored.
			switch (which) {
		case 0:
			activity.requestPermissionAction(PermissionRequestAction.WriteExternal, 801);
			break;

		case 1:
			activity.requestPermissionAction(PermissionRequestAction.UseCamera, 802);
			break;
		}
	}
}
