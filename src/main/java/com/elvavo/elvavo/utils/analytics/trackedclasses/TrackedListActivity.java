/*
 * AppCompatActivity base for list screens that reports start and stop to Google Analytics and
 * forwards resume and pause to the app's IElvavoConnect when present. It also gives lazy access to
 * the view with id android.R.id.list.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;

public class TrackedListActivity extends AppCompatActivity {

	/**
	 * Cached after the first successful lookup and reused by later calls.
	 */
	private ListView listView;

	/**
	 * If called before the content view holds android.R.id.list, findViewById gives null, nothing
	 * is cached and the next call looks again. The cast fails if that id belongs to a view that is
	 * not a ListView.
	 */
	protected ListView getListView() {
		if (listView == null) {
			listView = (ListView) this.findViewById(android.R.id.list);
		}
		return listView;
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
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
