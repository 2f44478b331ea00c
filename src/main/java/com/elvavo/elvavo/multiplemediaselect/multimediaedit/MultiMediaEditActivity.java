/*
 * Lets the user review a batch of picked photos or videos before sending them: a pager shows one
 * item large, a grid lists every item plus an add cell, and a caption field and compress checkbox
 * edit the item at currentPosition. The list arrives as an intent extra and is merged with edits
 * saved in PrefStore on an earlier visit. Both adapters are built from it, so every removal or
 * replacement is applied to selectedItems and gridItems together. Leaving by the back arrow or the
 * add cell saves the edits and broadcasts the list; confirming clears the saved edits, reopens the
 * room and posts the list as a share event. Zoom handling keeps wasZoomedIn and isZoomedIn in
 * step, cancelling touches and ignoring child clicks while they differ.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareMediaEvent;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.widget.ImageViewTouch;
import com.elvavo.elvavo.widget.KeyListenEditText;
import com.elvavo.elvavo.widget.ZoomableViewPager;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for its own grid, pager adapter and zoom widgets, so each callback reads
 * and writes the shared fields below directly.
 */
public class MultiMediaEditActivity extends BaseFragmentActivity
        implements
        AdapterView.OnItemClickListener,
        GridViewEditAdapter.onDeleteClickListener,
        MultiMediaEditAdapter.OnAdapterChildClickListener,
        MultiMediaEditAdapter.OnPageInstantiatedListener,
        ImageViewTouch.OnOverZoomListener,
        ZoomableViewPager.OnZoomListener {
    private static final String TAG = MultiMediaEditActivity.class.getSimpleName();
    /**
     * Action of the local broadcast sent by broadcastUpdate, which carries the current list as the
     * edit_items extra.
     */
    public static final String ACTION_BROADCAST_UPDATE_CHECKED_ITEMS = MultiMediaEditActivity.class.getCanonicalName() + ".BROADCAST_UPDATE_CHECKED_ITEMS";

    private ZoomableViewPager pager;
    GridViewEditAdapter gridAdapter;
    /**
     * Index into selectedItems of the page being shown; grid cells use the same index because
     * gridItems starts with the same items in the same order.
     */
    int currentPosition = 0;
    private String focusedMessageId = null;
    MultiMediaEditAdapter pageAdapter = null;
    /**
     * wasZoomedIn holds the zoom state requested through setTouchMode, and isZoomedIn the one last
     * reported by onZoomComplete; while they differ a zoom change is in progress.
     */
    private boolean wasZoomedIn = false;
    private boolean isZoomedIn = false;
    /**
     * Thumbnail of each page instantiated so far, so that setTouchMode can switch all their touch
     * listeners at once.
     */
    private List<ImageViewTouch> thumbnails = new ArrayList<>();
    ArrayList<MediaObject> selectedItems = new ArrayList<>();
    /**
     * The grid's cells: selectedItems plus one trailing ADD placeholder whenever fewer than
     * maxSelectable items are selected.
     */
    private ArrayList<MediaObject> gridItems = new ArrayList<>();
    /**
     * Set from the first item in onCreate and recomputed for each newly selected page.
     */
    boolean isPhoto = false;
    private ScaleGestureDetector scaleDetector;
    ImageViewTouch currentThumbnail;
    KeyListenEditText captionText;
    CheckBox compressCheckBox;
    private String roomId = "";
    private int maxSelectable = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        UiUtils.setStatusBarColor(getWindow(), R.color.black_50_transparent);

        Log.debug(TAG, "onCreate");

        maxSelectable = ConfigUtils.getMultipleMediaSelectCount();
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));

        Intent intent = getIntent();
        // The list must be non-empty, because its first item is read further down.
        selectedItems = (ArrayList<MediaObject>) intent.getSerializableExtra("selected_items");
        roomId = intent.getStringExtra("edit_room_id");

        // Get previous selection and apply changes to saved data
        Set<String> previousSelectionList = PrefStore.getStringSet("previous_selected_items", (Set<String>) null);
        if (previousSelectionList != null) {
            for (String previousItem : previousSelectionList) {
                // Format: id,filePath,compress,caption (the caption may itself contain commas)
                String[] tokens = previousItem.split(",");
                // Saved entries are matched by id, so entries for items that are no longer
                // selected are skipped.
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (Integer.valueOf(tokens[0]) == selectedItems.get(j).getId()) {
                        selectedItems.get(j).setFilePath(tokens[1]);
                        if (tokens[2].equals("false")) {
                            selectedItems.get(j).setCompress(false);
                        } else {
                            selectedItems.get(j).setCompress(true);
                        }
                        // split drops trailing empty strings, so an entry saved with an empty
                        // caption yields three tokens and leaves the caption untouched. Otherwise
                        // the pieces are joined with commas again: 7,/a/b.jpg,true,hi, there
                        // splits into five tokens, and tokens 3 and 4 rebuild "hi, there".
                        if (tokens.length > 3) {
                            String str = "";
                            for (int k = 3; k < tokens.length; k++) {
                                if (k != tokens.length - 1) {
                                    str += tokens[k] + ",";
                                } else {
                                    str += tokens[k];
                                }
                            }
                            selectedItems.get(j).setCaption(str);
                        }
                    }
                }
            }
        }

        // With maxSelectable 10 and three items, the grid gets four cells, the last one being the
        // ADD placeholder; with ten items no more can be added, so there is no placeholder.
        if (selectedItems.size() < maxSelectable) {
            //The Max number of photo can be selected is maxSelectable
            gridItems = new ArrayList<>(selectedItems);
            // The placeholder has id -1 and no path; onItemClick recognises it by its ADD type.
            MediaObject object = new MediaObject(-1, null, MediaType.ADD, -1L);
            gridItems.add(object);
        } else {
            gridItems = new ArrayList<>(selectedItems);
        }

        isPhoto = selectedItems.get(0).getType() == MediaType.PHOTO;
        initViews();
    }

    private void initViews() {
        pager = (ZoomableViewPager) findViewById(R.id.pager);
        // The listener updates currentPosition, the grid highlight, the caption and the checkbox
        // on each page change.
        pager.setOnPageChangeListener(new MSimpleOnPageChangeListener(this));
        pager.setOnZoomListener(this);

        GridView gView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new GridViewEditAdapter(this, gridItems);
        gridAdapter.setOnDeleteClickListener(this);
        gView.setAdapter(gridAdapter);
        gView.setOnItemClickListener(this);

        // Pages are built from selectedItems only, so the ADD cell never gets a page.
        pageAdapter = new MultiMediaEditAdapter(this, selectedItems);
        pageAdapter.setOnPageInstantiatedListener(this);
        pageAdapter.setOnAdapterChildClickListener(this);
        pager.setAdapter(pageAdapter);

        captionText = (KeyListenEditText) findViewById(R.id.text_caption);
        captionText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit writes the trimmed text into the item at currentPosition, so any code
                // that calls setText must move currentPosition first or the text lands on the
                // wrong item.
                selectedItems.get(currentPosition).setCaption(captionText.getText().toString().trim());
            }
        });

        captionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Resets every page's zoom when the field is touched; returning false lets the
                // touch still reach the field.
                pageAdapter.resetAllZoom();
                return false;
            }
        });

        captionText.setOnKeyPreImeListener(new KeyListenEditText.OnKeyPreImeListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Acts only when Back is released before the keyboard sees it, and returns false
                // so the key is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    pageAdapter.resetAllZoom();
                }
                return false;
            }
        });

        MediaObject selectedItem = selectedItems.get(currentPosition);
        // setText fires the watcher above, which writes the trimmed text back into the first item.
        captionText.setText(selectedItem.getCaption());
        if (selectedItems.size() >= 5) {
            captionText.setMaxLines(1);
        } else {
            captionText.setMaxLines(3);
        }

        boolean shouldAllowCompression = isCompressionAllowed();

        compressCheckBox = (CheckBox) findViewById(R.id.video_compress);

        if (!isPhoto && shouldAllowCompression) {
            // When isVideoValid rejects the current video, the checkbox is hidden and compression
            // is forced off for that item; otherwise the box mirrors the item's stored flag.
            if (!VideoCameraHelper.isVideoValid(selectedItems, currentPosition)) {
                compressCheckBox.setVisibility(View.GONE);
                selectedItem.setCompress(false);
            } else {
                compressCheckBox.setVisibility(View.VISIBLE);
                compressCheckBox.setChecked(selectedItem.isCompress());
            }

            compressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the flag into the item at currentPosition, which page changes and
                    // grid clicks keep current.
                    selectedItems.get(currentPosition).setCompress(isChecked);
                }
            });
        } else {
            compressCheckBox.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        // The toolbar is optional; without it no support action bar is set here.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.send_media);
        // Subtitle is R.string.slash formatted with the selected count and the limit, for example
        // 3 and 10.
        actionBar.setSubtitle(getResources().getString(R.string.slash, selectedItems.size(), maxSelectable));

        // Item id 1001 is the confirm action handled in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 1001, 0, R.string.gallery_click);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_check_white_24dp);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from page changes and deletes, so the
        // count follows the list.
        getSupportActionBar().setSubtitle(getResources().getString(R.string.slash, selectedItems.size(), maxSelectable));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.debug(TAG, "onOptionsItemSelected");
        if (item.getItemId() == android.R.id.home) {
            // Back arrow: the edits are stored for the next visit and the current list is
            // broadcast before leaving.
            savePreviousSelection();
            broadcastUpdate();
            onBackPressed();
            return true;
        } else if (item.getItemId() == 1001) {
            // Confirming ends the edit session, so the saved edits are cleared and a later visit
            // starts fresh.
            PrefStore.putStringSet("previous_selected_items", (Set<String>) null);
            returnToRoom();
            // The visible item's caption and flag are committed once more before posting; the flag
            // is taken only when the box is shown, so a hidden box leaves the stored flag alone.
            selectedItems.get(currentPosition).setCaption(captionText.getText().toString().trim());
            if(compressCheckBox.getVisibility() == View.VISIBLE){
                selectedItems.get(currentPosition).setCompress(compressCheckBox.isChecked());
            }
            // The list is posted on the event bus as a ShareMediaEvent with code 3407.
            RxEventBus.getInstance().post(new ShareMediaEvent(3407, selectedItems));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToRoom() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes on the caller's open_slide_menu value, or -1 when the caller sent none.
        i.putExtra("com.elvavo.elvavo.open_slide_menu", getIntent().getIntExtra("com.elvavo.elvavo.open_slide_menu", -1));
        // Without a room id nothing is started and only an error is logged.
        if (!TextUtils.isEmpty(roomId)) {
            i.putExtra("com.elvavo.elvavo.open_room", roomId);
            i.putExtra("multiple_media", selectedItems);
            startActivity(i);
        } else {
            Log.error(TAG, "Cannot pop back stack to Room!");
        }
    }

    /**
     * Stores one string per item in the form onCreate parses: id, path, compress flag and caption,
     * with a null caption written as empty. The set keeps no order, which is harmless because
     * onCreate matches entries by id.
     */
    private void savePreviousSelection() {
        Set<String> previousSelected = new HashSet<>();
        for (MediaObject item : selectedItems) {
            String itemFilePath = item.getCaption();
            previousSelected.add(item.getId() + "," + item.getFilePath() + "," + (item.isCompress() ? "true" : "false") + "," + Strings.nullToEmpty(itemFilePath));
        }
        PrefStore.putStringSet("previous_selected_items", previousSelected);
    }

    private void applyPickedMedia(File outputFile, boolean ready) {
        // Acts only when the result is ready and a path exists.
        if (ready && outputFile != null && outputFile.getAbsolutePath() != null) {
            // The item at currentPosition gets the new path and is put back at the same index in
            // both lists, so the grid and the pager stay aligned.
            MediaObject updatedItem = selectedItems.get(currentPosition);
            updatedItem.setFilePath(outputFile.getAbsolutePath());

            gridItems.remove(currentPosition);
            gridItems.add(currentPosition, updatedItem);
            gridAdapter.setItems(gridItems);

            selectedItems.remove(currentPosition);
            selectedItems.add(currentPosition, updatedItem);
            pageAdapter.setMediaObjects(selectedItems);

            // Setting the adapter again rebuilds the pages so the new file is shown;
            // setCurrentItem then moves back to the edited page.
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(currentPosition, true);
        }
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        Log.debug(TAG, "onActivityResult");
        // Cancelled or failed results are ignored.
        if (resultcode != RESULT_OK) {
            return;
        }

        switch (requestcode) {
            // Request code 500 returns the edited file's path under PICK_MEDIA_READY_KEY; other
            // request codes are ignored.
            case 500:
                if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
                    applyPickedMedia(new File(data.getStringExtra("PICK_MEDIA_READY_KEY")), true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onSaveInstanceState. Current Focused Page " + currentPosition);
        Log.debug(TAG, "onSaveInstanceState. Current Focused Message ID " + focusedMessageId);
        outState.putString("SIS_CURRENT_FOCUSED_MESSAGE", focusedMessageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        Log.debug(TAG, "onDestroy");
        // Detaching the adapter and the zoom listener removes the pager's references back to this
        // activity.
        pager.setAdapter(null);
        pager.setOnZoomListener(null);
        if (captionText != null) {
            captionText.setOnFocusChangeListener(null);
        }
        super.onDestroy();
    }


    @Override
    public void onChildClick(int pagePosition, View view, MultiMediaEditAdapter.PageObject pageObject) {
        int childId = view.getId();

        // Taps are ignored while a zoom change is in flight.
        if (isZoomedIn != wasZoomedIn) {
            return;
        }

        // A tap on the page or its thumbnail while zoomed in leaves zoom mode for that page.
        if ((childId == R.id.pager_item || childId == R.id.media_thumbnail) && isZoomedIn) {
            setTouchMode(false, pagePosition);
        } else if (childId == R.id.pager_item_btn_playvideo) {
            //Video playback is not allowed during an active call.
            if (CallManager.getInstance().hasActiveCallSession()) {
                AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromTexts(this, "", getString(R.string.CALL_ACTIVE_RESTRICTION));
                builder.show();
                return;
            }
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            // The read grant and the FileProvider grant let the external player open the content
            // URI; the type is always given as video/mp4.
            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri readyFileUri = pageObject.mediaObject.getUri();
            FileProvider.grantAccessForUri(readyFileUri);
            videoIntent.setDataAndType(readyFileUri, "video/mp4");

            Log.info(TAG, "launchViewMediaActivity " + readyFileUri);

            // If no app can handle ACTION_VIEW for the file, a reminder dialog is shown instead of
            // crashing.
            try {
                startActivity(videoIntent);
            } catch (ActivityNotFoundException navf) {
                //No app can play the video.
                AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromTexts(this,
                        getResources().getString(R.string.reminder),
                        getResources().getString(R.string.NO_VIDEO_PLAYER));
                if (builder != null) {
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onPageInstantiated(int position, View view) {
        // Each page view must contain a media_thumbnail view, since it is cast and used without a
        // null check.
        ImageViewTouch thumbnail = (ImageViewTouch) view.findViewById(R.id.media_thumbnail);
        thumbnail.setOnOverZoomListener(this);
        // contains keeps the same thumbnail view from being added twice.
        if (!thumbnails.contains(thumbnail)) {
            thumbnails.add(thumbnail);
        }
        // The first page instantiated counts as current until onPageSelected replaces it.
        if (currentThumbnail == null) {
            currentThumbnail = thumbnail;
        }
    }

    @Override
    public void onOverZoom(boolean inNotOut) {
        // Only over-zooming inward switches the pager into zoom mode, with no particular page
        // targeted.
        if (inNotOut) {
            setTouchMode(true, -1);
        }
    }

    @Override
    public void onZoomComplete(float initialScale, float currentScale) {
        Log.debug(TAG, String.format("onZoomComplete initialZoom=%f, finalZoom=%f", initialScale, currentScale));

        // isZoomedIn is true when the gesture ended at a smaller scale than it began, for example
        // from 1.0 to 0.8. When this disagrees with the requested state, wasZoomedIn is brought in
        // line, which stops the cancelling of touches.
        isZoomedIn = initialScale > currentScale;
        if (isZoomedIn != wasZoomedIn) {
            Log.error(TAG, "shizzz");
            wasZoomedIn = isZoomedIn;
        }

        // Page touch listeners are switched off while zoomed in.
        pageAdapter.setTouchListenersEnabled(!isZoomedIn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the two flags differ, each event is copied and turned into ACTION_CANCEL, so the
        // views abort any gesture instead of acting on it.
        if (isZoomedIn != wasZoomedIn) {
            MotionEvent myEv = MotionEvent.obtain(ev);
            myEv.setAction(MotionEvent.ACTION_CANCEL);
            return super.dispatchTouchEvent(myEv);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
        // The ADD cell returns to the picker; the edits are saved and the current list is
        // broadcast first.
        if (((MediaObject) gridAdapter.getItem(mPosition)).getType() == MediaType.ADD) {
            savePreviousSelection();
            broadcastUpdate();
            finish();
        } else {
            // Any other cell selects the item at the same index and scrolls the pager there, which
            // fires onPageSelected when the page actually changes.
            gridAdapter.setSelectedPosition(mPosition);
            gridAdapter.notifyDataSetChanged();
            currentPosition = mPosition;
            pager.setCurrentItem(currentPosition, true);
        }
    }


    @Override
    public void onDelete(int position) {
        // Deleting the only item clears the saved edits, broadcasts an empty list and leaves,
        // since the screen needs at least one item.
        if (selectedItems.size() == 1) {
            PrefStore.putStringSet("previous_selected_items", (Set<String>) null);
            selectedItems.remove(position);
            broadcastUpdate();
            onBackPressed();
            return;
        }

        // At the limit the grid has no ADD cell, so one is appended after the removal: with
        // maxSelectable 10, deleting one of ten items leaves nine items plus ADD.
        if (selectedItems.size() == maxSelectable) {
            //Delete a picture and previous state is maximum, then can select more picture  than maximum Picture
            gridItems.remove(position);

            MediaObject object = new MediaObject(-1, null, MediaType.ADD, -1L);
            gridItems.add(object);
            gridAdapter.setItems(gridItems);

            selectedItems.remove(position);
            pageAdapter.setMediaObjects(selectedItems);
            invalidateOptionsMenu(); // update menu items immediately
        } else {
            // Below the limit the ADD cell is already last, so removing the same index from both
            // lists keeps them aligned.
            gridItems.remove(position);
            gridAdapter.setItems(gridItems);

            selectedItems.remove(position);
            pageAdapter.setMediaObjects(selectedItems);
            invalidateOptionsMenu(); // update menu items immediately
        }

        // Keeps the index in range: deleting index 4 of five items moves currentPosition to 3.
        if (currentPosition >= selectedItems.size()) {
            currentPosition = selectedItems.size() - 1;
        }

        // Refreshes the checkbox, because the current item may have changed after the deletion.
        if (!isPhoto && isCompressionAllowed()) {
            if (!VideoCameraHelper.isVideoValid(selectedItems, currentPosition)) {
                compressCheckBox.setVisibility(View.GONE);
            } else {
                compressCheckBox.setVisibility(View.VISIBLE);
                compressCheckBox.setChecked(selectedItems.get(currentPosition).isCompress());
            }
        }

        // setText fires the caption watcher, so the clamp above must run before it.
        captionText.setText(selectedItems.get(currentPosition).getCaption());
    }

    /**
     * Whether the caller allows video compression; without the extra it is not allowed.
     */
    boolean isCompressionAllowed() {
        return getIntent().getBooleanExtra("com.elvavo.elvavo.allow_compression", false);
    }

    private void broadcastUpdate() {
        // The extra carries selectedItems as it stands, which is empty when the last item was
        // deleted.
        final Intent intent = new Intent(ACTION_BROADCAST_UPDATE_CHECKED_ITEMS);
        intent.putExtra("edit_items", selectedItems);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void setTouchMode(boolean inNotOut, int pagePosition) {
        // Records the requested state, which differs from isZoomedIn until onZoomComplete reports.
        // Thumbnails lose their own touch handling while zoomed in; a negative page position
        // switches the pager without targeting a page.
        wasZoomedIn = inNotOut;
        for (ImageViewTouch thumbnail : thumbnails) {
            thumbnail.setTouchListenersEnabled(!inNotOut);
        }

        if (pagePosition < 0) {
            pager.setZoomMode(inNotOut);
        } else {
            pager.setZoomMode(inNotOut, pagePosition);
        }
    }

    void setTouchModeWithFocus(boolean inNotOut, int focusX, int focusY) {
        // Works like setTouchMode but centres on a focus point; a negative coordinate falls back
        // to the pager-wide call.
        wasZoomedIn = inNotOut;
        for (ImageViewTouch thumbnail : thumbnails) {
            thumbnail.setTouchListenersEnabled(!inNotOut);
        }

        if (focusX < 0 || focusY < 0) {
            pager.setZoomMode(inNotOut);
        } else {
            pager.setZoomMode(inNotOut, focusX, focusY);
        }
    }

    /**
     * A static nested class with an explicit activity reference; it reaches the activity's
     * package-private fields directly.
     */
    static class MSimpleOnPageChangeListener extends ZoomableViewPager.SimpleOnPageChangeListener {

        private final MultiMediaEditActivity activity;

        MSimpleOnPageChangeListener(MultiMediaEditActivity instance) {
            this.activity = instance;
        }

        @Override
        public void onPageSelected(int position) {
            MultiMediaEditAdapter.PageObject p = activity.pageAdapter.getPageObject(position);
            if (p != null) {
                View v = p.view;
                if (v != null) {
                    activity.currentThumbnail = (ImageViewTouch) v.findViewById(R.id.media_thumbnail);
                }
            }

            // currentPosition is set before the caption setText below, so the watcher writes into
            // the newly shown item.
            activity.currentPosition = position;
            activity.gridAdapter.setSelectedPosition(activity.currentPosition);
            activity.gridAdapter.notifyDataSetChanged();

            MediaObject selectedItem = activity.selectedItems.get(activity.currentPosition);
            // Recomputed per page, so a mixed list shows or hides the checkbox page by page.
            activity.isPhoto = selectedItem.getType() == MediaType.PHOTO;

            if (!activity.isPhoto && activity.isCompressionAllowed()) {
                if (!VideoCameraHelper.isVideoValid(activity.selectedItems, position)) {
                    //Do not need to show the video convert option
                    activity.compressCheckBox.setVisibility(View.GONE);
                    selectedItem.setCompress(false);
                } else {
                    activity.compressCheckBox.setVisibility(View.VISIBLE);
                    activity.compressCheckBox.setChecked(selectedItem.isCompress());
                }
            }
            activity.captionText.setText(selectedItem.getCaption());
            activity.invalidateOptionsMenu(); // update menu items immediately
        }
    }

    /**
     * Records the largest scale factor seen during one pinch and, when the pinch ends, leaves zoom
     * mode around its focus if that factor exceeded 1.1.
     */
    static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float maxScaleFactor = 0;
        private final MultiMediaEditActivity activity;

        ScaleListener(MultiMediaEditActivity instance) {
            this.activity = instance;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float scaleFactor = detector.getScaleFactor();
            if (Math.abs(scaleFactor) > Math.abs(maxScaleFactor)) {
                maxScaleFactor = scaleFactor;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Reset at the start of each pinch, so an earlier gesture's maximum never carries
            // over.
            maxScaleFactor = 0;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Example: factors 1.02, 1.15 and 0.98 leave a maximum of 1.15, so zoom mode ends
            // around the rounded focus point; a pinch that never exceeds 1.1 changes nothing.
            if (maxScaleFactor > 1.1f) {
                activity.setTouchModeWithFocus(false, Math.round(detector.getFocusX()), Math.round(detector.getFocusY()));
            }
        }
    }
}
