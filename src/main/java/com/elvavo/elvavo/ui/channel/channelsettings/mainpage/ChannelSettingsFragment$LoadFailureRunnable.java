/*
 * Tells the user with a long toast that the channel could not be loaded; onChannelLoadFailed posts
 * it to the main thread.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

class ChannelSettingsFragment$LoadFailureRunnable implements Runnable {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$LoadFailureRunnable( final ChannelSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		FragmentActivity activity = fragment.getActivity();
		// getActivity() returns null once the fragment is detached, and in that case no toast is
		// shown.
		if (activity != null) {
			Toast.makeText(activity, "Load Channel Failure", Toast.LENGTH_LONG).show();
		}
	}
}
