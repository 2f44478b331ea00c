/*
 * Abstract base on LocaleCompatActivity that reports start and stop to Google Analytics through
 * EasyTracker. It passes resume and pause on to the app's IElvavoConnect whenever the application
 * holds one.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.LocaleCompatActivity;

public abstract class TrackedBaseActivity extends LocaleCompatActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Looked up on each call, so a connect object set or cleared later is picked up; null
		// means resume is not forwarded.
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
