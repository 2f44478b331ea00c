/*
 * Shows the device's photo or video albums in a grid and opens the file picker for the album
 * tapped. On create and on each tab tap it queries the media store for one row per album bucket
 * and builds an album list with item counts. A background thread then wraps that list in a new
 * adapter and attaches it on the UI thread. Without read permission, loading stops and a request
 * is made; a local broadcast with the result either reloads the current tab or closes the screen.
 * The selection returned by the file picker is kept, passed back in on the next album open, and
 * its total is shown in the title.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.widget.AdapterView;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.MultipleMediaFileActivity;
import android.content.Context;

public class MainAlbumActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private final static String TAG = "MainAlbumActivity";
	private View imageTab, videoTab;
	private MenuItem moreItem;
	private TextView titleText;
	private String roomName;

	/**
	 * Only forwarded to the file picker.
	 */
	String roomId;
	/**
	 * Selection returned by the file picker; null until the first result arrives.
	 */
	HashMap<String, ArrayList<MediaObject>> selectedMedia;

	GridView gridView = null;
	/**
	 * Album list filled by the current load; each tab tap starts a new one.
	 */
	ArrayList<GalleryPhotoAlbum> albums;
	/**
	 * Assigned on the loader thread and attached to the grid on the UI thread.
	 */
	ImageAdapter imageAdapter;
	/**
	 * Decides which loader a granted permission reruns, the analytics screen name, the media kind
	 * passed to the file picker and the kind returned by the "more" item.
	 */
	boolean showingPhotos = true;

    /**
     * Forwarded to the file picker; defaults to false when the extra is absent.
     */
    boolean finishOnSelected = false;

    /**
     * The extra keys here must match the ones read back in onCreate.
     */
    public static Intent createIntent(Activity activity, String roomName, String roomId, boolean finishOnSelected) {
        Intent intent = new Intent();
        intent.setClass(activity, MainAlbumActivity.class);
        intent.putExtra("EXTRA_ROOM_NAME", roomName);
        intent.putExtra("EXTRA_ROOM_ID", roomId);
        intent.putExtra("EXTRA_FINISH_ON_SELECTED", finishOnSelected);

        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

        Intent intent = getIntent();
        roomId = intent.getStringExtra("EXTRA_ROOM_ID");
        roomName = intent.getStringExtra("EXTRA_ROOM_NAME");
        finishOnSelected = intent.getBooleanExtra("EXTRA_FINISH_ON_SELECTED", false);

		// Prepare tool bar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
		ab.setCustomView(R.layout.emoji_toolbar_plain);

		View v = ab.getCustomView();
		titleText = (TextView) v.findViewById(R.id.title_text);
		titleText.setText(roomName);

		// Prepare tabs
		imageTab = findViewById(R.id.create_gallery_btn_image);
		videoTab = findViewById(R.id.create_gallery_btn_video);

		ImageView tabIndicatorImage = (ImageView) imageTab
				.findViewById(R.id.tabIndicator);
		ImageView tabIndicatorVideo = (ImageView) videoTab
				.findViewById(R.id.tabIndicator);

		tabIndicatorImage.setVisibility(View.GONE);
		TextView imageText = ((TextView) imageTab
				.findViewById(R.id.textIndicator));
		imageText.setText(R.string.btn_gallery_image);
		imageText.setVisibility(View.VISIBLE);
		imageTab.findViewById(R.id.tab_divider).setVisibility(View.GONE);

		tabIndicatorVideo.setVisibility(View.GONE);
		TextView videoText = ((TextView) videoTab
				.findViewById(R.id.textIndicator));
		videoText.setText(R.string.btn_gallery_video);
		videoText.setVisibility(View.VISIBLE);
		videoTab.findViewById(R.id.tab_divider).setVisibility(View.GONE);

		imageTab.setOnClickListener(this);
		videoTab.setOnClickListener(this);

		// Image tab starts selected, matching showingPhotos = true and the image load below.
		imageTab.setSelected(true);

		// Load albums
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AlbumClickListener(this));

		// The list must exist before loadImageAlbums appends to it.
		albums = new ArrayList<GalleryPhotoAlbum>();
		loadImageAlbums();
		
		trackScreen();

		// The receiver reruns the load when permission is granted and closes the screen when it is
		// refused; it is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				permissionReceiver,
				new IntentFilter(
						"com.elvavo.elvavo.broadcast.permission_result"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A failure to unregister is only logged, so teardown still completes.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
		} catch (Exception e) {
			Log.error(TAG, "Error message: ", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 1000 is the value onOptionsItemSelected checks.
		moreItem = menu.add(Menu.NONE, 1000, 0, R.string.ss_more);
		moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		moreItem.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

			return true;
		}

		// Returns the current tab's kind, "photo" or "video", to the caller and closes the screen.
		if (item.getItemId() == 1000) {
			Intent intent = new Intent();
			intent.putExtra("media_type", showingPhotos ? "photo" : "video");

			setResult(RESULT_OK, intent);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	final void loadImageAlbums() {
		// Request code 301 is the one PermissionResultReceiver answers by reloading the current
		// tab.
		if (!hasAllPermissions(PermissionRequestAction.ReadExternal)) {
			requestPermissionAction(PermissionRequestAction.ReadExternal, 301);
			return;
		}

		final String[] columns = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DATA };

		// Get the base URI for the images
		final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The selection is written so that, inside the provider's WHERE clause, it groups rows by
		// the first two columns, bucket id and display name, giving one row per album.
		String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
		// Albums are ordered by their newest photo, most recent first.
		String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

		Cursor cursor = getContentResolver().query(
				images,
				columns, // Which columns to return
				BUCKET_GROUP_BY, // Selection that groups the rows by bucket
				null, // WHERE clause selection arguments (none)
				BUCKET_ORDER_BY // Order-by clause (most recently taken first)
		);

		Log.verbose(TAG,
				"ListingImages: query count=" + cursor.getCount());

		// An empty result adds no albums, but the loader below still runs, so the grid shows an
		// empty adapter.
		if (cursor.moveToFirst()) {
			String bucket;
			String date;
			String data;
			long bucketId;
			int bucketColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			int dateColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			int bucketIdColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

			do {
				// Get the field values
				bucket = cursor.getString(bucketColumn);
				date = cursor.getString(dateColumn);
				data = cursor.getString(dataColumn);
				bucketId = cursor.getInt(bucketIdColumn);

				// Rows with no album name are skipped.
				if (bucket != null && bucket.length() > 0) {
					GalleryPhotoAlbum mPhoto = new GalleryPhotoAlbum();
					mPhoto.setBucketId(bucketId);
					mPhoto.setBucketName(bucket);
					mPhoto.setDateTaken(date);
					mPhoto.setPath(data);

					// One extra query is made for each album; images are counted by display name,
					// so albums sharing a name get the same total.
					int count = onAccountPicked(bucket);
					mPhoto.setCount(count);
					mPhoto.setMediaType(MediaType.PHOTO);

					albums.add(mPhoto);

					Log.verbose(TAG, "ListingImages: bucket="
							+ bucket + "  date_taken=" + date + "  _data="
							+ data + " bucket_id=" + bucketId);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		// The adapter is built off the UI thread; see AlbumAdapterLoader.
		new Thread(albumLoader).start();
	}

	/**
	 * One Runnable is reused for every load; each run builds a new adapter from the list albums
	 * refers to at that moment.
	 */
	Runnable albumLoader = new AlbumAdapterLoader(this);

	/**
	 * Counts the images whose album display name equals the given name. It returns 0 when there
	 * are no rows, the cursor is null or the query throws, and the finally block closes the cursor
	 * in every case.
	 */
	private int onAccountPicked(String account_name) {
		int count = 0;

		Cursor cursor = null;

		try {
			String where_clause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME
					+ " = ?";
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					where_clause, new String[] { account_name }, MediaStore.Images.Media.DATE_TAKEN
							+ " DESC");

			if (cursor != null) {
				if (cursor.getCount() > 0)
					count = cursor.getCount();
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (cursor != null) {

				cursor.close();
			}

		}
		return count;
	}

	/**
	 * Same as onAccountPicked, but counts videos in the video store.
	 */
	private int countVideosInBucket(String account_name) {
		int count = 0;

		Cursor cursor = null;

		try {
			String where_clause = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
					+ " = ?";
			cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
					where_clause, new String[] { account_name }, MediaStore.Video.Media.DATE_TAKEN
							+ " DESC");

			if (cursor != null) {
				if (cursor.getCount() > 0)
					count = cursor.getCount();
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (cursor != null) {

				cursor.close();
			}

		}
		return count;
	}

	/**
	 * Same steps as loadImageAlbums, run against the video store, with albums marked VIDEO.
	 */
	final void loadVideoAlbums() {
		if (!hasAllPermissions(PermissionRequestAction.ReadExternal)) {
			requestPermissionAction(PermissionRequestAction.ReadExternal, 301);
			return;
		}

		final String[] columns = { MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.DATA };

		// Get the base URI for the videos
		final Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
		String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

		Cursor cursor = getContentResolver().query(
				video,
				columns, // Which columns to return
				BUCKET_GROUP_BY, // Selection that groups the rows by bucket
				null, // WHERE clause selection arguments (none)
				BUCKET_ORDER_BY // Order-by clause (most recently taken first)
		);

		Log.verbose(TAG,
				"ListingImages: query count=" + cursor.getCount());

		if (cursor.moveToFirst()) {
			String bucket;
			String date;
			String data;
			long bucketId;
			int bucketColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

			int dateColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);

			int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

			int bucketIdColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

			do {
				// Get the field values
				bucket = cursor.getString(bucketColumn);
				date = cursor.getString(dateColumn);
				data = cursor.getString(dataColumn);
				bucketId = cursor.getInt(bucketIdColumn);

				if (bucket != null && bucket.length() > 0) {
					GalleryPhotoAlbum mPhoto = new GalleryPhotoAlbum();
					mPhoto.setBucketId(bucketId);
					mPhoto.setBucketName(bucket);
					mPhoto.setDateTaken(date);
					mPhoto.setPath(data);

					int numbers = countVideosInBucket(bucket);
					mPhoto.setCount(numbers);
					mPhoto.setMediaType(MediaType.VIDEO);

					albums.add(mPhoto);

					Log.verbose(TAG, "ListingImages: bucket="
							+ bucket + "  date_taken=" + date + "  _data="
							+ data + " bucket_id=" + bucketId);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		new Thread(albumLoader).start();
	}

	@Override
	public void onClick(View v) {
		// Both loaders append to albums, so a fresh list is started; the attached adapter keeps
		// its own list until it is replaced.
		albums = new ArrayList<GalleryPhotoAlbum>();
		switch (v.getId()) {
		case R.id.create_gallery_btn_image:

			imageTab.setSelected(true);
			// Disabling the active tab stops a repeat tap from reloading it; the other tab is
			// enabled again.
			imageTab.setEnabled(false);
			videoTab.setSelected(false);
			videoTab.setEnabled(true);
			loadImageAlbums();
			// Set after the load call; a permission result that arrives later still sees the new
			// value.
			showingPhotos = true;
			
			// Called after showingPhotos is updated, because the screen name is read from it.
			trackScreen();
			break;
		case R.id.create_gallery_btn_video:
			videoTab.setSelected(true);
			videoTab.setEnabled(false);
			imageTab.setSelected(false);
			imageTab.setEnabled(true);
			loadVideoAlbums();
			showingPhotos = false;
			
			trackScreen();
			break;
		default:
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without setting a result.
		finish();
	}
	
	private void trackScreen() {
		Analytics.logScreen(this, showingPhotos ? "Photos From Gallery screen" : "Video From Gallery screen", TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code AlbumClickListener uses when it opens the file picker.
		if (requestCode == 1001
				&& resultCode == Activity.RESULT_OK && null != data) {
			

			selectedMedia = (HashMap<String, ArrayList<MediaObject>>)data.getSerializableExtra("EXTRA_ALL_SELECTED");
			if(selectedMedia == null) return;
			
			int numbers = 0;
			// The title count is the total across all entries; for example, lists of 2 and 3 items
			// give 5.
			for (Map.Entry<String, ArrayList<MediaObject>> mediaObj : selectedMedia.entrySet()) {

				numbers += mediaObj.getValue().size();
			}
			
			// Shows the selected count against the configured maximum.
			titleText.setText(getResources().getString(R.string.selected_items, numbers,ConfigUtils.getMultipleMediaSelectCount()));
		}	


	}
	
	/**
	 * The same instance is kept so onDestroy can unregister it.
	 */
	private BroadcastReceiver permissionReceiver = new PermissionResultReceiver(this);

	/**
	 * Runs on a worker thread: it builds the adapter there, then posts the attach to the UI
	 * thread, since views can only be changed on that thread.
	 */
	static class AlbumAdapterLoader
	    implements Runnable
	{

	    AlbumAdapterLoader(MainAlbumActivity activity)
	    {
	        super();
	        this.activity = activity;
	    }

	    public void run()
	    {
	        activity.imageAdapter = new ImageAdapter(activity);
	        // The adapter takes the list albums refers to now; a later tab tap replaces that field
	        // with a new list and leaves this one in place.
	        activity.imageAdapter.setItems(activity.albums);
	        activity.runOnUiThread(new AlbumAdapterLoader.AttachAdapterTask(this));
	    }

	    final MainAlbumActivity activity;

	    static class AttachAdapterTask
	        implements Runnable
	    {

	        AttachAdapterTask(AlbumAdapterLoader loader)
	        {
	            super();
	            outer = loader;
	        }

	        public void run()
	        {
	            outer.activity.gridView.setAdapter(outer.activity.imageAdapter);
	        }

	        final AlbumAdapterLoader outer;
	    }
	}

	static class AlbumClickListener
	    implements android.widget.AdapterView.OnItemClickListener
	{

	    AlbumClickListener(MainAlbumActivity activity)
	    {
	        super();
	        this.activity = activity;
	    }

	    public void onItemClick(AdapterView parent, View view, int position, long id)
	    {
	        // The album is read from the attached adapter, so it matches the tile that was tapped.
	        String albumName = ((GalleryPhotoAlbum)parent.getItemAtPosition(position)).getBucketName();
	        // Passes the album name, the current kind, the room id, the finish flag, a null
	        // argument and the selection so far, so earlier picks carry over between albums.
	        Intent intent = MultipleMediaFileActivity.createIntent(activity, albumName, ((activity.showingPhotos) ? "photo" : "video"), activity.roomId, Boolean.valueOf(activity.finishOnSelected), null, activity.selectedMedia);
	        activity.startActivityForResult(intent, 1001);
	    }

	    final MainAlbumActivity activity;
	}

	static class PermissionResultReceiver extends BroadcastReceiver
	{

	    PermissionResultReceiver(MainAlbumActivity activity)
	    {
	        super();
	        this.activity = activity;
	    }

	    public void onReceive(Context context, Intent intent)
	    {
	        // -1 matches no case, so an intent with no request code does nothing when permission
	        // is granted.
	        int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
	        // A missing result flag counts as refused, which closes the screen.
	        if(intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false))
	        {
	            switch(requestCode)
	            {
	            default:
	                break;

	            case 301:
	                // Reloads whichever tab is active when the result arrives.
	                if(activity.showingPhotos)
	                {
	                    activity.loadImageAlbums();
	                    return;
	                } else
	                {
	                    activity.loadVideoAlbums();
	                    return;
	                }
	            }
	        } else
	        {
	            activity.finish();
	        }
	    }

	    final MainAlbumActivity activity;
	}
}
