/*
 * Abstract YouTubeBaseActivity subclass that reports start and stop to Google Analytics through
 * EasyTracker. When the application provides an IElvavoConnect, it forwards resume and pause to
 * it.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.im.share.youtube.YouTubeBaseActivity;
import com.elvavo.elvavo.main.ApplicationClass;

public abstract class TrackedYouTubeBaseActivity extends YouTubeBaseActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched fresh on each call, so a connect object set or cleared after creation is picked
		// up; null means nothing is forwarded.
		IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

		if (elvavoConnect != null) {
			elvavoConnect.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

		if (elvavoConnect != null) {
			elvavoConnect.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}
}
