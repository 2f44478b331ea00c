/*
 * Shows recent calls as a single-page search pager with no tabs, titled with the Recents string,
 * whose one page is built by createCallLogFragment. Before the parent view setup runs, the
 * floating button gets a dial pad icon and a click handler. The handler brings back the call
 * screen when a call session is active and otherwise opens the dial pad on the back stack. Each
 * time the options menu is prepared, the missed call count is set to zero and missed calls are
 * marked as seen.
 */
package com.elvavo.elvavo.ui.calllog;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.welvetra.wispiapp.R;

public class CallLogPagerFragment extends SearchPagerFragment {

	@Override
	protected InsidePagerSearchableFragment createFragment(int position) {
		return createCallLogFragment(position);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The button's icon and click handler are set here, before the parent's onViewCreated
		// runs.
		bindSearchView();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Runs on every menu preparation, so showing this screen clears the missed call badge each
		// time.
		isSearchCurrent();

	}

	@Override
	public boolean shouldShowTabs() {
		return false;
	}

	@Override
	public void onConnected(IElvavoConnect connect) {
		// Do nothing
	}

	@Override
	protected int getPageCount() {
		return 1;
	}

	@Override
	protected int getTitleRes() {
		return R.string.Recents;
	}

	@Override
	protected int getPageTitleRes(int position) {
		return R.string.CONTACT_SELECT_ALL;
	}

	@Override
	protected boolean showsFab() {
		return ConfigUtils.isKeypadFromCallsEnabled();
	}

	/**
	 * The position is not used, so every call gets a new, argument-free CallLogFragment.
	 */
	protected CallLogFragment createCallLogFragment(int position) {
		return new CallLogFragment();
	}

	private void bindSearchView() {

		mFloatActionButton.setImageResource(R.drawable.ic_fab_dialpad);
		mFloatActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MainActivity activity = (MainActivity) getActivity();
				// An active call session takes precedence: the tap returns to the call screen
				// instead of opening the dial pad.
				if (CallManager.getInstance().hasActiveCallSession()) {
					MainActivity.startCallScreen();
				} else if (activity != null) {
					activity.getNavigationManager().beginTransaction()
							.replace(FragmentInfo.DIAL_PAD)
							.setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
							.commit();
				}
			}
		});
	}

	/**
	 * Returns without clearing anything while the fragment is not attached to a MainActivity.
	 */
	private void isSearchCurrent() {
		final MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}

		activity.updateMissedCallCount(0);
		ElvavoCallLogHelper.markMissedCallsAsSeen();
	}
}
