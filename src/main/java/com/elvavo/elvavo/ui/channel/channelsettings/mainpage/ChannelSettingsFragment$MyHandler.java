/*
 * Forwards messages to the fragment's dispatchMessage only while the fragment is still reachable
 * and added. Holding the fragment through a weak reference lets it be collected while messages are
 * still queued; late messages are logged and dropped.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;

import java.lang.ref.WeakReference;

class ChannelSettingsFragment$MyHandler extends Handler {

	private final WeakReference<ChannelSettingsFragment> factory;

	 ChannelSettingsFragment$MyHandler( final ChannelSettingsFragment ref ) {
		super();
		factory = new WeakReference<ChannelSettingsFragment>(ref);
	}

	@Override
	public void handleMessage(Message msg) {
		ChannelSettingsFragment instance = factory.get();
		if(instance != null && instance.isAdded()) {
			instance.dispatchMessage(msg);
		}
		else {
			Log.info(ChannelSettingsFragment.logTag, "ChannelSettingsFragment has been released from view.");
		}
	}
}
