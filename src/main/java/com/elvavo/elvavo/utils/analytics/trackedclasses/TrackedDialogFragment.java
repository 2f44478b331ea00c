/*
 * Reports a dialog fragment's start and stop to Google Analytics via EasyTracker, passing the
 * hosting activity, so they count as starts and stops of that host.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.google.analytics.tracking.android.EasyTracker;

public class TrackedDialogFragment extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance((Context) getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance((Context) getActivity()).activityStop(getActivity());

	}
}
