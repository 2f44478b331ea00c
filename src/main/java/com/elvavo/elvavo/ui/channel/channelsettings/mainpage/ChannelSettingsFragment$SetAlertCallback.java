/*
 * Receives the result of SetAlertTask. Once the fragment is not visible, both outcomes are only
 * logged. Otherwise success posts SetAlertSuccessRunnable with the confirmed state, and failure
 * posts SetAlertFailureRunnable; both are posted to the main thread because they touch views.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.Log;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelSettingsFragment$SetAlertCallback implements SetAlertTask.Callback {

	final ChannelSettingsFragment fragment;

	 ChannelSettingsFragment$SetAlertCallback( final ChannelSettingsFragment ref ) {
		super();
		fragment = ref;
	}

	@Override
	public void onAlertSet(SetAlertTask task, String channelId, boolean enabled) {
		if (!fragment.isVisible()) {
			Log.info(ChannelSettingsFragment.logTag, "This fragment has been released.");
			return;
		}
		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$SetAlertSuccessRunnable(this, enabled));
	}

	@Override
	public void onAlertError(SetAlertTask task, ElvavoError error, String result) {
		// The error is logged before the visibility check, so it is recorded even when the UI
		// update is skipped.
		Log.error(ChannelSettingsFragment.logTag, "Error on alert sound toggle:" + error.getCode() + " " + result);

		if (!fragment.isVisible()) {
			Log.info(ChannelSettingsFragment.logTag, "This fragment has been released.");
			return;
		}
		ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$SetAlertFailureRunnable(this, error));
	}
}
