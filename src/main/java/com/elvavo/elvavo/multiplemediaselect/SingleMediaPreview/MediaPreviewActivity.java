/*
 * Full-screen preview of the media items passed in the launching intent, shown in a zoomable pager
 * with a caption field and, for a usable video, a compression checkbox. The intent's items are
 * copied into mediaItems, which feeds MultiMediaEditAdapter. Caption edits, compress toggles and
 * replacement files returned from another activity all write into that list. The result intent
 * carries the first item, plus the whole list when sent through the Send button. Zoom is tracked
 * by two flags, one for what this activity last requested and one for what the pager last
 * reported, and while they disagree touches are cancelled and child clicks are ignored.
 */
package com.elvavo.elvavo.multiplemediaselect.SingleMediaPreview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.multiplemediaselect.multimediaedit.MultiMediaEditAdapter;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.widget.ImageViewTouch;
import com.elvavo.elvavo.widget.KeyListenEditText;
import com.elvavo.elvavo.widget.ZoomableViewPager;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as listener for its own adapter's clicks and page creation, for over-zoom on each thumbnail
 * and for zoom completion on the pager, so all zoom state changes pass through this class.
 */
public class MediaPreviewActivity extends BaseFragmentActivity implements MultiMediaEditAdapter.OnAdapterChildClickListener, MultiMediaEditAdapter.OnPageInstantiatedListener, ImageViewTouch.OnOverZoomListener,
        ZoomableViewPager.OnZoomListener {
    static final String TAG = MediaPreviewActivity.class.getSimpleName();

    /**
     * Layout that takes focus when the caption editor is closed, so the keyboard has no focused
     * field to return to.
     */
    private View pagerMainLayout;
    private ZoomableViewPager pager;
    private ImageViewTouch firstThumbnail;

    ViewGroup topLine;
    private View captionDone;
    KeyListenEditText captionEdit;
    private CheckBox compressCheckBox;

    /**
     * Index into mediaItems used by the compress toggle and by file replacement; it starts at 0,
     * the first item.
     */
    int currentPosition = 0;
    MultiMediaEditAdapter adapter = null;
    private boolean isPhoto;
    /**
     * Zoom state last pushed to the thumbnails and pager by applyZoomState; compared with zoomedIn
     * to detect a zoom change still in progress.
     */
    private boolean zoomApplied = false;
    /**
     * Zoom state as last reported by the pager in onZoomComplete.
     */
    private boolean zoomedIn = false;
    /**
     * Every thumbnail the adapter has instantiated, without duplicates, so applyZoomState can
     * toggle touch handling on all of them.
     */
    private List<ImageViewTouch> thumbnailViews = new ArrayList<>();
    ArrayList<MediaObject> mediaItems = new ArrayList<>();

    /**
     * Mirrors the caption field's focus; onBackPressed uses it to close the editor instead of
     * leaving the screen.
     */
    boolean captionFocused;
    /**
     * Last committed caption; the edit field may hold different, uncommitted text.
     */
    String captionText = "";
    /**
     * True means the confirm action sits in the toolbar menu; false means the bottom line with the
     * Send button is used instead.
     */
    private boolean showTopbarButtons = true;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_edit);
        UiUtils.setStatusBarColor(getWindow(), R.color.black_50_transparent);

        Log.info(TAG, "onCreate");

        // Without the extra the default true is kept; with it, a missing boolean would read as
        // false.
        if (getIntent().hasExtra("SHOW_TOPBAR_BUTTONS"))
            showTopbarButtons = getIntent().getBooleanExtra("SHOW_TOPBAR_BUTTONS", false);

        // The items arrive as a Serializable collection and are copied, so mediaItems can be
        // changed here without touching the intent's data.
        if (getIntent().getSerializableExtra("selected_items") instanceof Collection<?>) {
            Collection<MediaObject> mediaList = (Collection<MediaObject>) getIntent().getSerializableExtra("selected_items");
            mediaItems.addAll(mediaList);
        }
        // The first item alone decides photo versus video for the title and the checkbox, so the
        // intent must carry at least one item.
        isPhoto = (mediaItems.get(0).getMediaType() == MediaType.PHOTO);
        // Each file is announced to the media scanner before it is previewed.
        for (MediaObject item : mediaItems) {
            scanMediaFile(new File(item.getPath()));
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            ab.setTitle(isPhoto ? R.string.photo : R.string.ss_sharing_video);
        }
        initViews();
    }

    private void initViews() {
        pagerMainLayout = findViewById(R.id.pager_main_layout);
        pager = (ZoomableViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new MSimpleOnPageChangeListener());

        pager.setOnZoomListener(this);

        // The adapter shares the same mediaItems list, and this activity receives both its
        // page-created and child-click callbacks.
        adapter = new MultiMediaEditAdapter(this, mediaItems);
        adapter.setOnPageInstantiatedListener(this);
        adapter.setOnAdapterChildClickListener(this);
        pager.setAdapter(adapter);

        findViewById(R.id.gridview).setVisibility(View.GONE);

        captionEdit = (KeyListenEditText) findViewById(R.id.text_caption);
        topLine = (ViewGroup) findViewById(R.id.lineTop);

        // Exactly one confirm path is available: the Send button here when top bar buttons are
        // off, or menu item 1001 when they are on.
        if (!showTopbarButtons) {
            topLine.setVisibility(View.VISIBLE);

            final Button send = (Button) findViewById(R.id.btnSend);
            send.setOnClickListener(view -> returnSelectedMedia());
        } else
            topLine.setVisibility(View.GONE);

        // Pressing done commits the typed text as the caption, then closes the editor.
        captionDone = findViewById(R.id.caption_done);
        captionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captionText = String.valueOf(captionEdit.getText());
                exitCaptionEdit();
            }
        });

        // Touching the caption resets all zoom and hides the bottom line; returning false lets the
        // field still handle the touch normally.
        captionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                adapter.resetAllZoom();
                topLine.setVisibility(View.GONE);
                return false;
            }
        });

        // Catches the back key before the keyboard consumes it, commits the typed text and
        // restores the bottom line; returning false lets the keyboard still close.
        captionEdit.setOnKeyPreImeListener(new KeyListenEditText.OnKeyPreImeListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    adapter.resetAllZoom();
                    topLine.setVisibility(showTopbarButtons ? View.GONE : View.VISIBLE);
                    captionText = String.valueOf(captionEdit.getText());
                    return false;
                }
                return false;
            }
        });

        // A focused caption always hides the bottom line; losing focus leaves visibility to the
        // other handlers.
        captionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                Log.info(TAG, "onFocusChange() " + focused);
                captionFocused = focused;
                if (focused)
                    topLine.setVisibility(View.GONE);
            }
        });

        // Every edit re-checks whether the typed text differs from the committed caption, to show
        // or hide the done button.
        captionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                MediaPreviewActivity.this.onAccountPicked(String.valueOf(s));
            }
        });

        // The checkbox is shown only for a video whose first item passes
        // VideoCameraHelper.isVideoValid; an invalid video is forced to no compression.
        compressCheckBox = (CheckBox) findViewById(R.id.video_compress);
        if (isPhoto) {
            compressCheckBox.setVisibility(View.GONE);
        } else if (!VideoCameraHelper.isVideoValid(mediaItems, 0)) {
            compressCheckBox.setVisibility(View.GONE);
            mediaItems.get(0).setCompress(false);
        } else {
            compressCheckBox.setVisibility(View.VISIBLE);
            // The item at currentPosition is taken out and reinserted at the same index, then the
            // list is handed back to the adapter so the page reflects the new flag.
            compressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    MediaObject item = mediaItems.get(currentPosition);
                    item.setCompress(checked);
                    mediaItems.remove(currentPosition);
                    mediaItems.add(currentPosition, item);
                    adapter.setMediaObjects(mediaItems);
                }
            });
        }
    }

    // Shows the "done" button only while the caption differs from the saved one
    private void onAccountPicked(String captionText) {
        // The parameter shadows the field, so this.captionText is the committed caption and
        // captionText is the live text. For example, committed "hi" and typed "hi!" show the done
        // button.
        captionDone.setVisibility(this.captionText.equals(captionText) ? View.GONE : View.VISIBLE);
    }

    /**
     * Confirm path for the Send button: it finishes with RESULT_OK carrying the first item with
     * its trimmed caption, plus the full list under selected_items.
     */
    private void returnSelectedMedia() {
        final MediaObject item = mediaItems.get(0);
        item.setCaption(captionText.trim());

        // The checkbox state is copied only when it is visible; otherwise the flag set earlier on
        // the item is kept.
        if (compressCheckBox.getVisibility() == View.VISIBLE)
            item.setCompress(compressCheckBox.isChecked());

        final Intent data = new Intent();
        data.putExtra("media_item", (Parcelable) item);
        data.putParcelableArrayListExtra("selected_items", mediaItems);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Restores the field to the committed caption, which drops any uncommitted typing. Through the
     * text watcher this also hides the done button.
     */
    final void exitCaptionEdit() {
        captionEdit.setText(captionText);
        captionEdit.clearFocus();
        UiUtils.hideKeyboard(MediaPreviewActivity.this, captionEdit);
        // Focus is moved to the pager layout so the caption field stays unfocused, which clears
        // captionFocused through the focus listener.
        pagerMainLayout.requestFocus();
        captionDone.setVisibility(View.GONE);
        topLine.setVisibility(showTopbarButtons ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        // The menu item id 1001 must match the id checked in onOptionsItemSelected.
        if (showTopbarButtons) {
            item = menu.add(0, 1001, 0, R.string.gallery_click);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_check_white_24dp);
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.info(TAG, "onOptionsItemSelected");

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == 1001) {
            final MediaObject mediaObject = mediaItems.get(0);
            mediaObject.setCaption(captionText.trim());

            if (compressCheckBox.getVisibility() == View.VISIBLE)
                mediaObject.setCompress(compressCheckBox.isChecked());

            final Intent data = new Intent();
            data.putExtra("media_item", (Parcelable) mediaObject);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless rescan is true and a file is given. Otherwise it points the current item
     * at the new path and re-attaches the adapter so the pager rebuilds its pages, then returns to
     * the same position.
     */
    private void replaceCurrentMedia(File newFile, boolean rescan) {
        if (rescan && newFile != null && newFile.getAbsolutePath() != null) {
            final MediaObject currentMediaObject = mediaItems.get(currentPosition);
            currentMediaObject.setPath(newFile.getAbsolutePath());
            mediaItems.remove(currentPosition);
            mediaItems.add(currentPosition, currentMediaObject);
            adapter.setMediaObjects(mediaItems);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPosition, true);
        }
    }

    /**
     * While the caption is being edited, back closes the editor instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (captionFocused)
            exitCaptionEdit();
        else
            super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info(TAG, "onActivityResult");

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request 500 returns a new file path under PICK_MEDIA_READY_KEY, which replaces the
        // current item.
        if (requestCode == 500 && data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
            replaceCurrentMedia(new File(data.getStringExtra("PICK_MEDIA_READY_KEY")), true);
        }
    }

    @Override
    protected void onResume() {
        Log.info(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Detaching the adapter and zoom listener before destruction leaves the pager with no
     * callbacks into this activity.
     */
    @Override
    protected void onDestroy() {
        Log.info(TAG, "onDestroy");
        pager.setAdapter(null);
        pager.setOnZoomListener(null);
        super.onDestroy();
    }

    /**
     * Handles taps on pager pages: a tap while zoomed in starts zooming out at that page, and the
     * play button opens the video in an external player.
     */
    @Override
    public void onChildClick(int groupPosition, View view, MultiMediaEditAdapter.PageObject pageObject) {

        final int viewId = view.getId();

        // A zoom change still in progress ignores all clicks.
        if (zoomedIn != zoomApplied)
            return;

        if ((viewId == R.id.pager_item || viewId == R.id.media_thumbnail) && zoomedIn) {
            applyZoomState(false, groupPosition);
        } else if (viewId == R.id.pager_item_btn_playvideo) {
            // During an active call, playback is refused with a dialog.
            if (CallManager.getInstance().hasActiveCallSession()) {
                ElvavoDialogFactory.getInstance().buildFromTexts(this, "", getString(R.string.CALL_ACTIVE_RESTRICTION)).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read-permission flag and FileProvider grant let the external player open the
                // item's URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri toPlay = pageObject.mediaObject.getUri();
                FileProvider.grantAccessForUri(toPlay);
                intent.setDataAndType(toPlay, "video/mp4");
                com.elvavo.Log.debug(TAG, "launchViewMediaActivity " + toPlay);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    android.support.v7.app.AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromTexts(this, getResources().getString(R.string.reminder),
                            getResources().getString(R.string.NO_VIDEO_PLAYER));
                    if (builder != null)
                        builder.show();
                }
            }
        }
    }

    /**
     * Runs for each page the adapter creates, so every thumbnail reports over-zoom to this
     * activity and is recorded once.
     */
    @Override
    public void onPageInstantiated(int position, View page) {
        final ImageViewTouch imgView = (ImageViewTouch) page.findViewById(R.id.media_thumbnail);
        imgView.setOnOverZoomListener(this);

        if (!thumbnailViews.contains(imgView))
            thumbnailViews.add(imgView);
        if (firstThumbnail == null)
            firstThumbnail = imgView;
    }

    /**
     * Only zooming in beyond the limit reacts; it switches the pager to zoom mode without a
     * position.
     */
    @Override
    public void onOverZoom(boolean zoomedIn) {
        if (zoomedIn)
            applyZoomState(true, -1);
    }

    /**
     * Brings zoomApplied in line with the pager's report and disables the adapter's touch
     * listeners while zoomed in.
     */
    @Override
    public void onZoomComplete(float initialScale, float finalScale) {
        Log.info(TAG, String.format("onZoomComplete initialZoom=%f, finalZoom=%f", initialScale, finalScale));

        // A shrinking scale counts as zoomed in. For example, 1.0 going to 0.5 gives true, while
        // 0.5 going to 1.0 gives false.
        zoomedIn = initialScale > finalScale;
        if (zoomedIn != zoomApplied) {
            Log.warn(TAG, "shizzz");
            zoomApplied = zoomedIn;
        }

        adapter.setTouchListenersEnabled(!zoomedIn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the zoom state is out of sync, deliver a cancel instead of the real event
        if (zoomedIn != zoomApplied) {
            // A copy of the event is cancelled, so gestures in progress in child views end without
            // the original event being changed.
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            return super.dispatchTouchEvent(cancelEvent);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Broadcasts the media scanner intent with the file's URI, asking the system to index that
     * file.
     */
    private void scanMediaFile(File file) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * Records the requested state before the pager reports completion, which opens the mismatch
     * window used by the touch and click guards. Thumbnail touch is disabled while zoomed in.
     */
    private void applyZoomState(boolean zoomedIn, int withPosition) {
        zoomApplied = zoomedIn;
        for (ImageViewTouch imgView : thumbnailViews)
            imgView.setTouchListenersEnabled(!zoomedIn);
        // A negative position means no target page, for over-zoom; a real position anchors zoom
        // mode to the tapped page.
        if (withPosition < 0)
            pager.setZoomMode(zoomedIn);
        else
            pager.setZoomMode(zoomedIn, withPosition);
    }

    /**
     * Page listener attached to the pager in initViews; its onPageSelected performs no action.
     */
    class MSimpleOnPageChangeListener extends ZoomableViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }
    }
}
