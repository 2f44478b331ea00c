/*
 * Counts the channel's shared media off the main thread with SharedMediaUtils. It then posts the
 * number to SharedMediaCountResultRunnable, which writes it into the screen.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.elvavo.utils.SharedMediaUtils;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelSettingsFragment$SharedMediaCountRunnable implements Runnable {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$SharedMediaCountRunnable( final ChannelSettingsFragment fragment ) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int countShared = SharedMediaUtils.getSharedMediaCount(fragment.channelId);

		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$SharedMediaCountResultRunnable(this, countShared));

	}
}
