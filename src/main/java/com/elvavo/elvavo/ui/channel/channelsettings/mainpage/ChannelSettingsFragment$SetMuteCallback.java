/*
 * Receives the result of SetMuteTask. Once the fragment is not visible, both outcomes are only
 * logged. Otherwise success posts SetMuteSuccessRunnable with the confirmed state, and failure
 * posts SetMuteFailureRunnable; both are posted to the main thread because they touch views.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.Log;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelSettingsFragment$SetMuteCallback implements SetMuteTask.Callback {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$SetMuteCallback( final ChannelSettingsFragment ref ) {
		super();
		fragment = ref;
	}

	@Override
	public void onMuteSet(SetMuteTask task, String channelId, boolean muted) {
		if (!fragment.isVisible()) {
			Log.info(ChannelSettingsFragment.logTag, "This fragment has been released.");
			return;
		}
		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$SetMuteSuccessRunnable(this, muted));
	}

	@Override
	public void onMuteError(SetMuteTask task, ElvavoError error, String result) {
		// The error is logged before the visibility check, so it is recorded even when the UI
		// update is skipped.
		Log.error(ChannelSettingsFragment.logTag, "Error on mute toggle: " + error.getCode() + " " + result);
		if (!fragment.isVisible()) {
			Log.info(ChannelSettingsFragment.logTag, "This fragment has been released.");
			return;
		}
		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$SetMuteFailureRunnable(this, error));
	}
}
