/*
 * Shows the photos or videos of one media-store bucket in a grid and lets the user pick several of
 * them, up to the configured limit, for sharing. onCreate loads the bucket's rows into
 * mediaObjects. If storage permission is missing it asks for it instead, and permissionReceiver
 * reloads the rows once the permission is granted. setupGrid must run only after that load,
 * because it builds the adapter from the list. Selections live both in the adapter and in
 * selectedItems, a map from bucket name to picked items that arrives and leaves through
 * EXTRA_ALL_SELECTED. Sharing posts a ShareMediaEvent on the event bus.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareMediaEvent;
import com.elvavo.elvavo.multiplemediaselect.multimediaedit.MultiMediaEditActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultipleMediaFileActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

   private static final String logTag = "MultipleMediaFileActivity";
   private GridView gridView;
   private List<MediaObject> mediaObjects;
   /**
    * Built in setupGrid. It stays null until storage permission is held and the items are loaded,
    * which is why onPrepareOptionsMenu checks it for null.
    */
   StickyGridAdapter adapter;
   /**
    * The bucket name is both the action bar title and the key under which this screen's picks are
    * stored in selectedItems. mediaType is "photo" or "video" and decides which query runs.
    */
   String bucketName = "", mediaType = "";
   private int maxSelectable;
   /**
    * Added to the adapter's count when deciding whether the confirm item shows. Nothing in this
    * file changes it from 0.
    */
   private int preselectedCount = 0;

   /**
    * Per-bucket selection lists. They are seeded from the launching intent in setupGrid and handed
    * back to the caller by onBackPressed.
    */
   HashMap<String, ArrayList<MediaObject>> selectedItems;
   private boolean finishOnSelected;
   private String roomId;
   private MenuItem galleryMenuItem;


   /**
    * Receives the surviving selection from the edit screen. Every bucket list is pruned to the
    * items also in that broadcast list, so an item removed there is removed here from whichever
    * bucket holds it. The adapter then gets the broadcast list as a whole.
    */
   private BroadcastReceiver editReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         ArrayList<MediaObject> items = (ArrayList<MediaObject>) intent.getSerializableExtra("edit_items");
         if (items != null && selectedItems != null) {
            for (Map.Entry<String, ArrayList<MediaObject>> entry : selectedItems.entrySet()) {
               Iterator<MediaObject> iterator = entry.getValue().iterator();
               while (iterator.hasNext()) {
                  // Removal goes through the iterator, because removing from a list while a
                  // for-each walks it throws ConcurrentModificationException.
                  if (!items.contains(iterator.next())) iterator.remove();
               }
            }
         }

         adapter.setSelectedItems(items);
         refreshSelection();
      }
   };

   /**
    * Video thumbnail tasks started for visible rows. ProcessMediaFile compares by file path, so
    * the set holds at most one task per file.
    */
   Set<ProcessMediaFile> pendingTasks;

   /**
    * Completes the permission request that onAccountPicked or loadVideos made with code 301. A
    * granted result reloads the bucket and builds the grid. Any denial ends the screen with
    * RESULT_CANCELED.
    */
   private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         int request_code = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
         boolean result = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
         if (result) {
            if (request_code == 301) {
               if(mediaType.equals("photo")){
                  onAccountPicked(bucketName);
               }else if(mediaType.equals("video")){
                  loadVideos(bucketName);
               }
               setupGrid();
            }
         } else {
            MultipleMediaFileActivity.this.setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
         }
      }
   };
   /**
    * Packs the launch extras that onCreate and setupGrid read back. id becomes the bucket name and
    * name becomes the media type. allSelected carries the picks made in other buckets so far.
    */
   static public Intent createIntent(Activity activity, String id, String name, String roomId, Boolean finishOnSelected, HashSet<Integer> checked_item, HashMap<String, ArrayList<MediaObject>> allSelected) {
      Intent intent = new Intent(activity, MultipleMediaFileActivity.class);
      Bundle kb = new Bundle();
      kb.putString("bucket_name", id);
      kb.putString("media_type", name);
      intent.putExtra("EXTRA_ROOM_ID", roomId);
      intent.putExtra("EXTRA_FINISH_ON_SELECTED", finishOnSelected);
      intent.putExtra("checked_item", checked_item);
      intent.putExtra("EXTRA_ALL_SELECTED", allSelected);
      intent.putExtras(kb);
      return intent;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_file);

      // Upper bound on the adapter's selected count, enforced in onItemClick.
      maxSelectable = ConfigUtils.getMultipleMediaSelectCount();
      Intent intent = getIntent();
      bucketName = intent.getStringExtra("bucket_name");
      mediaType = intent.getStringExtra("media_type");
      roomId = intent.getStringExtra("EXTRA_ROOM_ID");
      finishOnSelected = intent.getBooleanExtra("EXTRA_FINISH_ON_SELECTED", false);

      // Stays false when permission still has to be requested or when the media type is neither
      // value. In the permission case, permissionReceiver builds the grid later.
      boolean permissionsGranted = false;
      if (mediaType.equals("photo")) {
         permissionsGranted = onAccountPicked(bucketName);
      } else if (mediaType.equals("video")) {
         permissionsGranted = loadVideos(bucketName);
      }

      if (permissionsGranted) setupGrid();

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayShowCustomEnabled(false);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(bucketName);

      LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
      // Both receivers are unregistered in onDestroy.
      manager.registerReceiver(editReceiver, new IntentFilter(MultiMediaEditActivity.ACTION_BROADCAST_UPDATE_CHECKED_ITEMS));
      manager.registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
   }

   /**
    * Wires the grid to a new adapter over mediaObjects, restores earlier selections, and installs
    * a scroll listener that depends on the media type.
    */
   final void setupGrid() {
      gridView = (GridView) findViewById(R.id.asset_grid);
      adapter = new StickyGridAdapter(this, mediaObjects, mediaType.equals("video") ? true : false);
      gridView.setAdapter(adapter);
      gridView.setOnItemClickListener(this);
      gridView.setOnItemLongClickListener(this);
      selectedItems = (HashMap<String, ArrayList<MediaObject>>) getIntent().getSerializableExtra("EXTRA_ALL_SELECTED");
      if (selectedItems == null) {
         selectedItems = new HashMap<>();
      }
      // Selections from all buckets are flattened into one list for the adapter, so items picked
      // in other buckets are also shown as selected here.
      if (!selectedItems.isEmpty()) {
         ArrayList<MediaObject> list = new ArrayList<>();
         for (List<MediaObject> set : selectedItems.values()) {
            list.addAll(set);
         }

         adapter.setSelectedItems(list);
         refreshSelection();
      }

      // For photos, any change of scroll state turns adapter loading off. Taps and
      // refreshSelection turn it back on.
      if (mediaType.equals("photo")) {
         gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
               adapter.setLoadingEnabled(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               //Do nothing
            }
         });
      } else if (mediaType.equals("video")) {
         pendingTasks = new HashSet<ProcessMediaFile>();
         gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
               adapter.setLoadingEnabled(false);

               // Thumbnail tasks start only once the grid has settled. Rows passed over while it
               // moves are left to the adapter's scrolling mode.
               if (scrollState == SCROLL_STATE_IDLE) {
                  adapter.setScrolling(false);
                  int childCount = view.getChildCount();
                  for (int i = 0; i < childCount; i++) {
                     View child = view.getChildAt(i);

                     // Rows whose tag is not a ViewHolder are skipped.
                     if (child.getTag() instanceof StickyGridAdapter.ViewHolder) {
                        StickyGridAdapter.ViewHolder holder = (StickyGridAdapter.ViewHolder) child.getTag();
                        if (holder == null) {
                           break;
                        } else {
                           ProcessMediaFile task = new ProcessMediaFile(holder.imageView, holder.mediaObject.getPath(), holder.mediaObject.getMediaType());
                           if (pendingTasks == null) {
                              pendingTasks = new HashSet<>();
                           }
                           // A task for the same file path that was already started since the last
                           // scroll is not started again.
                           if (!pendingTasks.contains(task)) {
                              try {
                                 task.execute();
                                 pendingTasks.add(task);
                              } catch (Exception e) {
                                 //Do nothing
                              }
                           }
                        }
                     }

                  }
               } else {
                  // Starting a scroll cancels every pending task and empties the set. The next
                  // idle pass then starts new tasks for whatever rows are visible.
                  adapter.setScrolling(true);
                  try {
                     cancelPendingTasks();
                  } catch (Exception e) {
                     //Do nothing
                  }
               }
            }

            public void cancelPendingTasks() throws Exception {
               Iterator<ProcessMediaFile> iterator = pendingTasks.iterator();
               while (iterator.hasNext()) {
                  ProcessMediaFile task = iterator.next();
                  task.cancel(true);
                  iterator.remove();
               }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
         });
      }
   }

   /**
    * invalidateOptionsMenu leads to onPrepareOptionsMenu, which recomputes the title and the
    * confirm item from the adapter.
    */
   final void refreshSelection() {
      adapter.setLoadingEnabled(true);
      invalidateOptionsMenu();
      adapter.setSelectionMode(true);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      galleryMenuItem = menu.add(Menu.NONE, 1001, Menu.NONE, R.string.gallery_click);
      galleryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      galleryMenuItem.setIcon(R.drawable.ic_check_white_24dp);
      galleryMenuItem.setVisible(true);
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      if (adapter != null && adapter.hasSelection()) {
         int count = adapter.getSelectedCount();
         // Example: with 3 selected and a limit of 10, R.string.selected_items is formatted with 3
         // and 10. The confirm item shows because 3 + 0 is not 0.
         getSupportActionBar().setTitle(getResources().getString(R.string.selected_items, count, maxSelectable));
         galleryMenuItem.setVisible(count + preselectedCount == 0 ? false : true);
      } else {
         getSupportActionBar().setTitle(bucketName);
         galleryMenuItem.setVisible(false);
      }

      return true;
   }

   @Override
   public void onBackPressed() {

      // Clears the stored set of previously selected items before leaving.
      PrefStore.putStringSet("previous_selected_items", (Set<String>) null);

      Intent returnIntent = new Intent();
      // Returned as RESULT_OK together with the bucket name. The map has the same form that
      // createIntent accepts as allSelected.
      returnIntent.putExtra("EXTRA_ALL_SELECTED", selectedItems);
      returnIntent.putExtra("bucket_name", bucketName);
      setResult(Activity.RESULT_OK, returnIntent);
      super.onBackPressed();

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == android.R.id.home) {
         onBackPressed();
         return true;
      } else if (id == 1001) {
         if (adapter.hasSelection()) {
            ArrayList<MediaObject> items = adapter.getSelectedItems();
            shareMedia(items);
         }
      }

      return super.onOptionsItemSelected(item);
   }

   private void shareMedia(ArrayList<MediaObject> items) {
      // A screen opened with finishOnSelected closes with RESULT_CANCELED first. The share event
      // is posted in both cases.
      if (finishOnSelected) {
         setResult(Activity.RESULT_CANCELED, new Intent());
         finish();
      }

      RxEventBus.getInstance().post(new ShareMediaEvent(3406, items));
   }

   /**
    * Keeps this bucket's entry in selectedItems in step with the adapter. The list is created on
    * first use. A checked item is appended, and an unchecked item has its first equal entry
    * removed.
    */
   private void updateSelection(MediaObject checkedItem, boolean isChecked) {
      List<MediaObject> selectedItem = selectedItems.get(bucketName);
      if (selectedItem == null) {
         selectedItem = new ArrayList<>();
         selectedItems.put(bucketName, (ArrayList<MediaObject>) selectedItem);
      }

      if (isChecked) selectedItem.add(checkedItem);
      else selectedItem.remove(checkedItem);
   }

   /**
    * A tap's effect depends on the state. Outside selection mode it shares the single tapped item
    * at once. In selection mode it toggles the item, subject to the limit.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      adapter.setLoadingEnabled(true);
      MediaObject item = (MediaObject) adapter.getItem(position);
      // Rows whose file no longer exists on disk are refused with a toast rather than selected or
      // shared.
      if (new File(item.getPath()).exists()) {
         // An already selected item always passes, so it can be unselected. An unselected item
         // needs fewer than maxSelectable already chosen. Example: with a limit of 10 and 10
         // selected, tapping a new item only shows the maximum toast.
         if (adapter.isSelected(item) || adapter.getSelectedCount() < maxSelectable) {
            if (!adapter.hasSelection()) {
               //No selection
               ArrayList<MediaObject> items = new ArrayList<>();
               items.add(item);

               shareMedia(items);

            } else {
               //Toggle the item in the current selection
               updateSelection(item, adapter.toggleSelection(item));

               adapter.notifyDataSetChanged();
               invalidateOptionsMenu();
            }
         } else {
            Toast.makeText(this, getResources().getString(R.string.maximum_items, maxSelectable), Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Long press enters and leaves selection mode. With nothing selected, it starts selection with
    * this item. Otherwise it drops every selection in every bucket, not just this one.
    */
   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      adapter.setLoadingEnabled(true);
      MediaObject item = (MediaObject) adapter.getItem(position);
      if (new File(item.getPath()).exists()) {
         if (!adapter.hasSelection()) {
            //No selection

            adapter.setSelectionMode(true);
            updateSelection(item, adapter.toggleSelection(item));

         } else {
            //Selection should be cleared
            selectedItems.clear();
            adapter.clearSelection();
         }
         adapter.notifyDataSetChanged();
         invalidateOptionsMenu();
      } else {
         Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_LONG).show();
      }
      return true;
   }
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Listeners are detached and the grid reference dropped only if setupGrid ever ran.
      if (gridView != null) {
         gridView.setOnLongClickListener(null);
         gridView.setOnItemClickListener(null);
         gridView = null;
      }

      LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
      manager.unregisterReceiver(editReceiver);
      manager.unregisterReceiver(permissionReceiver);
   }

   /**
    * Loads the bucket's images into mediaObjects. It returns false only when permission is
    * missing, after requesting it with code 301, whose result arrives in permissionReceiver.
    * Otherwise it returns true, even if the query throws or finds nothing, and in those cases
    * mediaObjects keeps its previous value.
    */
   private boolean onAccountPicked(String bucketName) {
         if (!hasAllPermissions(PermissionRequestAction.ReadExternal)) {
            requestPermissionAction(PermissionRequestAction.ReadExternal, 301);
            return false;
         }

      Cursor images = null;
      try {
         String[] fields = null;
         // The bucket name is bound as a selection argument, so names containing quotes still
         // match literally. The null projection returns all columns, newest DATE_TAKEN first.
         String selection = "bucket_display_name = ?";
         String[] selectionArgs = new String[]{bucketName};
         images = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
         if (images != null && images.getCount() > 0) {
            mediaObjects = new ArrayList<>();
            mediaObjects.addAll(Utils.queryMediaObjects(images, MediaType.PHOTO));
         }
      } catch (Exception e) {
         Log.error(logTag, Log.getStackTraceString(e));
      } finally {
         // The cursor is closed whether the conversion succeeded or threw.
         if (images != null) images.close();
      }
      return true;
   }
   /**
    * Same flow as onAccountPicked, but it queries the video table and tags the items as VIDEO.
    */
   private boolean loadVideos(String bucketName) {

         if (!hasAllPermissions(PermissionRequestAction.ReadExternal)) {
            requestPermissionAction(PermissionRequestAction.ReadExternal, 301);
            return false;
         }

      Cursor videos = null;
      try {
         String selection = "bucket_display_name = ?";
         String[] selectionArgs = new String[]{bucketName};
         videos = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
         if (videos.getCount() > 0) {
            mediaObjects = new ArrayList<>();
            mediaObjects.addAll(Utils.queryMediaObjects(videos, MediaType.VIDEO));
         }
      } catch (Exception e) {
         Log.error(logTag, Log.getStackTraceString(e));
      } finally {
         if (videos != null) videos.close();
      }
      return true;
   }

}
