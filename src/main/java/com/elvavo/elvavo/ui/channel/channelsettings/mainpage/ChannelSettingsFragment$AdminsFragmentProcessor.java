/*
 * Fills the arguments of the admins screen when navigation creates it. The channel id goes under
 * "CHANNEL_ID" and the viewer's role goes under "role" as its enum ordinal.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;

class ChannelSettingsFragment$AdminsFragmentProcessor implements FragmentNavigationManager.FragmentProcessor {

	final ChannelSettingsFragment owner;

	ChannelSettingsFragment$AdminsFragmentProcessor(ChannelSettingsFragment ownerRef) {
		owner = ownerRef;
	}

	@Override
	public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
		Bundle args = new Bundle();
		args.putString("CHANNEL_ID", owner.channelId);
		// This needs myRole to be non-null, because ordinal() is called on it when the processor
		// runs.
		args.putInt("role", owner.myRole.ordinal());

		fragment.setArguments(args);
	}


}
