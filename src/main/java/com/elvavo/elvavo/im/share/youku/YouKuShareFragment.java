/*
 * The host screen for sharing a video into a chat room. onCreate reads the room id from the
 * arguments and looks up the room. onCreateView nests a two-tab host, most viewed and recently
 * viewed, inside the toolbar envelope layout. While this is the current fragment,
 * onPrepareOptionsMenu replaces the menu with a collapsible search action; submitting a query
 * navigates to the search result screen and hands it the room, the query and the location values.
 * The child tabs read the room id and location back through the public getters via
 * getParentFragment.
 */
package com.elvavo.elvavo.im.share.youku;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.welvetra.wispiapp.R;

public class YouKuShareFragment extends ElvavoFragmentBase {
    private static final String TAG = YouKuShareFragment.class.getSimpleName();
	/**
	 * Null when the fragment was created without arguments.
	 */
	private String chatroomId;
	/**
	 * The child tabs check this to decide whether coordinates go into the details intent.
	 */
	private boolean locationEnabled = false;
	/**
	 * Dereferenced in the search submit callback to get the room id.
	 */
	ElvavoChatRoom chatRoom;
	/**
	 * These are boxed doubles, so they stay null until assigned; the tabs unbox them only when
	 * locationEnabled is true.
	 */
	Double latitude;
	Double longitude;
	String chatroomName;
	private MenuItem searchMenuItem;

	private FragmentTabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The room comes in the arguments YoutubeShareFragment.createArguments builds.
		chatroomId = getArguments() == null ? null : getArguments().getString("KEY_CHAT_ROOM_ID");
		chatRoom = ElvavoChatRoom.getRoomById(chatroomId);

		// Without this call, the menu callbacks such as onPrepareOptionsMenu are not invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.debug(TAG, "onCreateView");

		tabHost = new FragmentTabHost(getActivity());
		// The child fragment manager nests the tabs under this fragment, so getParentFragment in a
		// tab returns this one; content_frame is where tab fragments are swapped in.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.content_frame);

		//Create most viewed tab
		TabHost.TabSpec youkuMostViewed = tabHost.newTabSpec("most_viewed")
				.setIndicator(createTabIndicator(0));
		// The tab fragment gets no arguments, and index 0 selects the matching indicator text.
		tabHost.addTab(youkuMostViewed, YouKuShareMostViewedFragment.class, null);

		//Create recently viewed tab
		TabHost.TabSpec youkuRecentlyViewed = tabHost.newTabSpec("recently_viewed")
				.setIndicator(createTabIndicator(1));
		tabHost.addTab(youkuRecentlyViewed, YouKuRecentlyViewedFragment.class, null);

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.toolbar_envelop, container, false);
		//Add Tab to our Frame Layout
		FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.container);
		// The tab host is placed in the envelope layout's container frame, below its toolbar.
		frameLayout.addView(tabHost);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(TAG, "onViewCreated");

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
        Log.debug(TAG, "onPause");

		super.onPause();
	}

	@Override
	public void onStop() {
        Log.debug(TAG, "onStop");

		super.onStop();
	}

	@Override
	public void onDestroyView() {
        Log.debug(TAG, "onDestroyView");
		final Activity activity = getActivity();

		//Closing the keyboard
		View currentFocus = activity.getCurrentFocus();
		if(currentFocus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}

		super.onDestroyView();

		// Dropping the reference lets the tab host be collected, and onCreateView builds a new one
		// next time.
		tabHost = null;
	}

	@Override
	public void onDestroy() {
        Log.debug(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onConnected(IElvavoConnect connector) {
		onConnectReady();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(TAG, "onCreateOptionsMenu");
		// The static active MainActivity supplies navigation; when there is none, the error is
		// logged and the menu is left unchanged.
		final MainActivity activity = MainActivity.getActiveInstance();
		if(activity == null){
            Log.error(TAG, "MainActivity is null!");
			return;
		}

		// Only the fragment on top rebuilds the menu, so one underneath cannot replace the toolbar
		// search.
		if(!isCurrentFragment()) {
			return;
		}

		final SearchView searchView = new SearchView(getActivity());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				// Submitting replaces the current screen with the search results, and the
				// processor runs on the new fragment to pass it the search parameters.
				activity.getNavigationManager().beginTransaction().replace(FragmentInfo.YOUKU_SEARCH_RESULT)
						.setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
							@Override
							public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
								YouKuSearchResultFragment f = (YouKuSearchResultFragment) fragment;
								f.setLocationSearchParams(chatRoom.getRoomId(), query, latitude, longitude, chatroomName);
							}

							})
						.commit();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to the default handling; results load only
				// on submit.
				return false;
			}
		});

		// Change width of search view to display width
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// The maximum width is the display width in pixels, so the expanded search can span the
		// toolbar.
		searchView.setMaxWidth(point.x);

		// Clearing first keeps repeated prepare calls from stacking several search items.
		menu.clear();
		searchMenuItem = menu.add(R.string.ss_placeholder_search_media).setIcon(R.drawable.ic_magnify_white_24dp);
		// ALWAYS keeps the icon in the toolbar, and COLLAPSE_ACTION_VIEW lets it expand into the
		// search view and collapse back.
		MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setActionView(searchMenuItem, searchView);
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchView.onActionViewExpanded();
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// The query is emptied on collapse so reopening starts blank; false means it is
				// not submitted.
				searchView.setQuery("", false);
				searchView.onActionViewCollapsed();
				return true;
			}
		});

		// Assumes the host activity is an AppCompatActivity with a support action bar set.
		final AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
		final ActionBar actionBar = appCompatActivity.getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.ss_sharing_online_video);
	}

	@Override
	public void onFragmentReady() {
		// Collapses any open search when this fragment becomes ready again.
		if(searchMenuItem != null){
			searchMenuItem.collapseActionView();
		}
	}


	private void onConnectReady() {

	}

	public String getChatroomId() {
		return chatroomId;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	/**
	 * If 0 will return the most viewed tab indicator.
	 * If 1 will return the recently viewed tab indicator.
	 */
	private View createTabIndicator(int pos) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the tab host attaches the view when the tab is added.
		View view = layoutInflater.inflate(R.layout.chat_room_share_tab, null);

		String tabtext 			= "";
		int drawable			= R.drawable.share_media_tab;

		switch (pos) {
		case 0:
			tabtext = getString(R.string.online_video_most_viewed);
			break;
		case 1:
			tabtext = getString(R.string.online_video_recently_viewed);
			break;
		// Any other position leaves the text empty and uses background 0, which removes the
		// background.
		default:
			drawable = 0;
			break;
		}

		TextView tabTextView = (TextView)view.findViewById(R.id.tv_tab);
		tabTextView.setBackgroundResource(drawable);
		tabTextView.setText(tabtext);
		return view;
	}

}
