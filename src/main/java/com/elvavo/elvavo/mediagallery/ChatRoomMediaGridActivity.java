/*
 * Shows a grid of image and video thumbnails for one or more chat rooms and opens a pager screen
 * when one is tapped. onCreate reads the room ids, theme and room name from the launch extras and
 * attaches an adapter that has no cursor yet. onResume starts loader 0, whose
 * ChatRoomMediaCursorWorker queries roomsIds and hands its cursor to onLoadFinished, which swaps
 * it into the adapter. A thumbnail tap comes back through onItemClick, which forwards the same
 * room data plus the tapped message id.
 */
package com.elvavo.elvavo.mediagallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.analytics.trackedclasses.TrackedFragmentActivity;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;

public class ChatRoomMediaGridActivity extends TrackedFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, ChatRoomMediaGridAdapter.GridImageItemCallback {
	private static final String logTag = ChatRoomMediaGridActivity.class.getSimpleName();
	
	private String roomId;
	private ArrayList<String> roomsIds;
	private String theme;
	private String roomName;
	private ChatRoomMediaGridAdapter adapter;
	private GridView gridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.mediagallery_grid);

		Bundle extras = getIntent().getExtras();
		roomId = extras.getString("roomId");
		// Without a "roomsIds" list the query set becomes a one-element list holding roomId, and
		// that list is also what onItemClick forwards.
		if (extras.containsKey("roomsIds")){
			roomsIds = extras.getStringArrayList("roomsIds");
		}else {
			roomsIds = new ArrayList<String>();
			roomsIds.add(roomId);
		}
		
		// theme stays null unless the launcher supplied "mTheme"; onItemClick passes it on under
		// the key "theme" only when it is set.
		String mTheme = extras.getString("mTheme");
		if (mTheme != null){
			theme = mTheme;
		}
		if(extras.getString("roomName") != null){
			roomName = extras.getString("roomName");
		}
		
       	
		gridView = (GridView) findViewById(R.id.gridview);
		findViewById(R.id.gridview_main_layout).setBackgroundColor(Color.WHITE);
		// The adapter starts without a cursor, so the grid shows zero cells until the first
		// onLoadFinished.
		adapter = new ChatRoomMediaGridAdapter(this);
		gridView.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; this only sets up the action bar, and it runs again after
		// each invalidateOptionsMenu call from onLoadFinished.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.GALLERY_THUMBNAILS);
		
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The up arrow acts exactly like the back key.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onItemClick(String messageId) {
		Intent intent = new Intent(this, ChatRoomCaptionMediaPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("roomId", roomId);
		bundle.putStringArrayList("roomsIds", roomsIds);
		bundle.putString("roomName", roomName);
		if (theme != null){
			bundle.putString("theme", theme);
		}
		bundle.putString("messageId", messageId);
		intent.putExtras(bundle);
		// With CLEAR_TOP, an existing pager activity in the task has the activities above it
		// finished and receives this intent, so repeated taps do not stack pager screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initLoader reuses loader 0 if it already exists, so later resumes re-deliver its current
		// data instead of creating a new ChatRoomMediaCursorWorker.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter so the grid no longer asks it for views once the activity is gone.
		gridView.setAdapter(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.debug(logTag, "onCreateLoader");
		return new ChatRoomMediaCursorWorker(this, roomsIds);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.debug(logTag, "onLoadFinished");
		if (adapter != null) {
			adapter.swapCursor(cursor);
		}
		// Re-runs onCreateOptionsMenu, reapplying the action bar setup after each load.
		invalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.debug(logTag, "onLoaderReset");
		if (adapter != null) {
			// Drops the cursor reference so the grid stops reading it; getCount then reports 0.
			adapter.swapCursor(null);
		}
	}
	
}
