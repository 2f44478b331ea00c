/*
 * Prepares the forward screen when navigation creates it. The new fragment is given content whose
 * title is the channel_share_text string formatted with the fragment's channel URL.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.support.v4.app.Fragment;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.welvetra.wispiapp.R;

class ChannelSettingsFragment$ForwardFragmentProcessor implements FragmentNavigationManager.FragmentProcessor {

	final ChannelSettingsFragment owner;

	ChannelSettingsFragment$ForwardFragmentProcessor(ChannelSettingsFragment ownerRef) {
		owner = ownerRef;
	}

	/**
	 * The cast to ForwardMainFragment holds because forwardChannel pairs this processor with
	 * FragmentInfo.MAIN_FORWARD.
	 */
	@Override
	public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
		((ForwardMainFragment) fragment).setContentWrapper(
				new ForwardContentWrapper.Builder()
						.withTitle(owner.getResources().getString(R.string.channel_share_text, owner.channelUrl))
						.build()
		);
	}
}
