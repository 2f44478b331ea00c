/*
 * Reports each start and stop of this screen to Google Analytics through EasyTracker. It also
 * passes resume and pause on to the app's IElvavoConnect when the application object provides one.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import android.support.v7.app.AppCompatActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;

public class TrackedActivity extends AppCompatActivity {

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The connect object is fetched again on every resume and pause rather than cached; when
		// it is null, the call is simply not forwarded.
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
