/*
 * Shows a full-screen pager of the image and video messages of one or more chat rooms, with the
 * caption, sender, date and position of the current page. onCreate reads the room ids and the
 * message to open, from the intent or the saved state, then starts loader 0. The cursor from
 * ChatRoomMediaCursorWorker feeds the adapter, and onLoadFinished turns the requested message id
 * into a pager position. Sharing and video playback use the media file when it is already on disk.
 * Otherwise they start a download through ElvavoMediaUtil and record the wanted action in
 * pendingAction, and the onEmbeddedData callbacks update progress and finish that action on the
 * main thread.
 */
package com.elvavo.elvavo.mediagallery;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.analytics.trackedclasses.TrackedFragmentActivity;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ChatRoomCaptionMediaPagerActivity extends TrackedFragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        ChatRoomMediaPagerAdapter.OnItemClickListener, ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {

    private static final String logTag = ChatRoomCaptionMediaPagerActivity.class.getSimpleName();
    /**
     * The loader's cursor, also read by updateTitleForPosition; onLoaderReset closes it and sets
     * it to null.
     */
    private Cursor cursor;
    private ChatRoomMediaPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Cursor index of the visible page. It starts at 0, is set from initialMessageId on the first
     * load, follows page selection, and is clamped to the last row whenever a load returns fewer
     * rows.
     */
    private int currentPosition;
    private String roomName;
    private LinearLayout bottomBar;
    private TextView captionText;
    private TextView senderText;
    private String roomId;
    /**
     * Written to the saved state so that a recreated activity refocuses the same message.
     */
    private String currentMessageId;
    /**
     * Replaced by the intent's "roomsIds" list when present, otherwise filled with roomId alone;
     * passed both to the cursor worker and to the grid activity.
     */
    private ArrayList<String> roomIds = new ArrayList<>();
    /**
     * Consumed by the first onLoadFinished and then cleared, so later reloads keep currentPosition
     * instead of searching again.
     */
    private String initialMessageId;
    /**
     * Holds NO_ACTION, PLAY_VIDEO or SHARE_MEDIA. Only one action waits at a time, and it is
     * cleared on a page change and after it has run.
     */
    private int pendingAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captionmediagallery_pager);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roomName = bundle.getString("roomName");
            roomId = bundle.getString("roomId");
            // Without "roomsIds" the list holds just this room, so the worker queries one room.
            if (bundle.containsKey("roomsIds")) {
                roomIds = bundle.getStringArrayList("roomsIds");
            } else {
                roomIds.add(roomId);
            }
        }

        // Saved state wins over the intent, so after recreation the pager returns to the message
        // the user last viewed rather than the one first opened.
        if (savedInstanceState != null) {
            initialMessageId = savedInstanceState.getString("SIS_CURRENT_FOCUSED_MESSAGE");
        } else if (bundle != null) {
            initialMessageId = bundle.getString("messageId");
        } else {
            Log.error(logTag, "mInitializeToThisMessageId cannot be initialized.");
            initialMessageId = null;
        }

        bindViews();
        // Loader id 0 is the same id that deleteCurrentItem restarts after removing a message.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean handled = false;

        ActionBar actionBar = getSupportActionBar();
        // Menu items are added only when a support action bar exists; otherwise false is returned
        // and no menu is shown.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);

            MenuItem deleteItem = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R
                    .string.DELETE);
            deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            deleteItem.setIcon(R.drawable.bar_icon_delete);
            deleteItem.setVisible(true);

            MenuItem gridItem = menu.add(Menu.NONE, MENU_GRID, Menu.NONE, R
                    .string.from_gallery);
            gridItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            gridItem.setIcon(R.drawable.bar_icon_gallery);
            gridItem.setVisible(true);

            MenuItem shareItem = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R
                    .string.default_maaiime_share);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_variant_white_24dp);
            shareItem.setVisible(true);

            handled = true;
        } else {
            Log.error(logTag, "onCreateOptionsMenu: no support action bar");
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        ActionBar actionBar = getSupportActionBar();
        // Runs after every invalidateOptionsMenu call, which onLoadFinished and page changes both
        // make, so the title, sender and caption follow the current page.
        updateTitleForPosition(actionBar, currentPosition);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Log.debug(logTag, "onOptionsItemSelected: item = " + item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case MENU_DELETE:
                deleteCurrentItem();
                break;
            case MENU_SHARE:
                shareCurrentItem();
                break;
            case MENU_GRID:
                openMediaGrid();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.debug(logTag, "onSaveInstanceState: message = " + currentMessageId);
        // May store null when no page has been resolved yet.
        outState.putString("SIS_CURRENT_FOCUSED_MESSAGE", currentMessageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.debug(logTag, "onCreateLoader");
        // A new worker is built from roomIds each time the loader is created or restarted.
        return new ChatRoomMediaCursorWorker(this, roomIds);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.debug(logTag, "onLoadFinished");

        this.cursor = cursor;

        final int messageIdColumnIndex = cursor.getColumnIndex("messageId");

        // Scans for the requested message. If it is missing, the loop runs past the last row,
        // leaving the position at getCount() and current at the last row's id. For example, five
        // rows give position 5, which the clamp below turns into 4.
        if (this.initialMessageId != null) {
            String current = null;
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                current = cursor.getString(messageIdColumnIndex);
                if (initialMessageId.equals(current)) {
                    break;
                }

                cursor.moveToNext();
            }

            // For an empty cursor, moveToFirst fails and the position stays at 0 with current
            // null; the clamp below then sets -1.
            currentPosition = this.cursor.getPosition();
            currentMessageId = current;
            initialMessageId = null;
        }

        // Also covers a reload after deletion. With position 4 and only 4 rows left, the pager
        // moves to 3 and reads that row's message id. With no rows, the position becomes -1, which
        // makes updateTitleForPosition finish the activity.
        if (currentPosition >= cursor.getCount()) {
            currentPosition = cursor.getCount() - 1;
            if (cursor.moveToLast()) {
                currentMessageId = cursor.getString(messageIdColumnIndex);
            } else {
                currentMessageId = null;
            }
        }

        if (adapter != null) {
            adapter.swapCursor(cursor);
            // Jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(currentPosition, false);
            viewPager.requestLayout();
        }

        // Triggers onPrepareOptionsMenu, which refreshes the title for the new position.
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        Log.debug(logTag, "onLoaderReset");

        // The pager loses its adapter before the cursor is closed and dropped.
        viewPager.setAdapter(null);
        cursor.close();
        cursor = null;
    }

    @Override
    public void onClick(View view) {
        Log.debug(logTag, "onClick");
        switch (view.getId()) {
            case R.id.pager_bottombar_layout:
                // A tap on the bottom bar toggles the screen chrome the same way a tap on a page
                // does. The main layout is registered too, but its id has no case here.
                ChatRoomCaptionMediaPagerActivity.this.onSingleTap();
                break;
        }
    }

    @Override
    public void onSingleTap() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (actionBar.isShowing()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                actionBar.hide();
                bottomBar.setVisibility(View.GONE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                actionBar.show();
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openMediaGrid() {

        Intent intent = new Intent(this, ChatRoomMediaGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        bundle.putStringArrayList("roomsIds", roomIds);
        bundle.putString("roomName", roomName);
        intent.putExtras(bundle);
        // Carries the same room data into the grid and adds FLAG_ACTIVITY_CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    /** The message's media is fetched once its file is on the device. */
    private boolean isMediaFetched(ElvavoMessage message) {
        // A null or empty path counts as not fetched.
        String path = message.getMediaPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private void deleteCurrentItem() {
        // The page object for the current position is null while that page's view has not been
        // built.
        final ChatRoomMediaPagerAdapter.PageObject object = adapter.getPageObject(currentPosition);
        if (object == null) {
            Log.error(logTag, "The child View is not yet populated. Doing nothing!");
            return;
        }

        final ElvavoMessage message = object.getMessage();
        if (message == null) {
            Log.error(logTag, "deleteItem: no message");
            return;
        }

        ElvavoDialogFactory.getInstance().buildWithIconRes(this, getString(R
                        .string.media), getResources().getString(R.string.DELETE_IMAGE),
                0).setPositiveButton(getResources().getString(R.string.ALERT_POPUP_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message is removed only if its room is found, but the loader
                        // restarts either way, and onLoadFinished clamps the position if the last
                        // page went away.
                        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(message.getRoomId());
                        if (room != null)
                            room.removeMessage(message.getMessageId());

                        ChatRoomCaptionMediaPagerActivity.this.getSupportLoaderManager().restartLoader(0, null, ChatRoomCaptionMediaPagerActivity.this);
                    }
                }).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void shareCurrentItem() {
        // The analytics event is recorded before any checks, so it also counts attempts that share
        // nothing.
        GoogleAnalyticsManager.getInstance(this).trackEvent(GoogleAnalyticsEventCatagories.Share.SingleEvents.share,
                1L);

        ChatRoomMediaPagerAdapter.PageObject object = adapter.getPageObject(currentPosition);
        if (object == null) {
            Log.error(logTag, "The child View is not yet populated. Doing nothing!");
            return;
        }

        ElvavoMessage message = object.getMessage();

        if (message == null) {
            Log.error(logTag, "shareItem: no message");
            return;
        }

        // Only video and image content are handled; any other type throws.
        switch (message.getContentType()) {
            case video: {

                // For fetched media, fetchMedia answers at once from the file on disk. Otherwise
                // it starts a download and returns null, and onEmbeddedDataReady finishes the
                // share.
                if (isMediaFetched(message)) {
                    Uri uri = fetchMedia(SHARE_MEDIA, object);
                    if (uri != null) {
                        shareVideo(uri);
                    } else {
                        Log.error(logTag, "But you told us the media EXISTED!");
                    }
                } else {
                    object.showProgress(true);
                    fetchMedia(SHARE_MEDIA, object);
                }
                break;
            }

            case image: {

                if (isMediaFetched(message)) {
                    Uri uri = fetchMedia(SHARE_MEDIA, object);
                    if (uri != null) {
                        shareImage(uri);
                    } else {
                        Log.error(logTag, "cant find file for this image");
                    }
                } else {
                    object.showProgress(true);
                    fetchMedia(SHARE_MEDIA, object);
                }
                break;
            }
            default:
                throw new RuntimeException("Unhandled type for sharing = " + message
                        .getContentType());
        }
    }

    /**
     * Returns a file Uri at once when the message's media path exists on disk. Otherwise it
     * records the action, starts a download with the page object as the tag that comes back in the
     * onEmbeddedData callbacks, and returns null. With no message it returns null without starting
     * anything.
     */
    private Uri fetchMedia(final int action, ChatRoomMediaPagerAdapter.PageObject pageObject) {
        Uri uri = null;
        ElvavoMessage message = pageObject.getMessage();

        if (message == null) {
            Log.error(logTag, "fetchEmbeddedMedia: no message");
            return uri;
        }

        String filePath = message.getMediaPath();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                return FileUtil.getFileUri(this, file);
            }
        }

        // Set before the request so the completion callback sees the action even if it arrives
        // quickly.
        pendingAction = action;
        ElvavoMediaUtil.getInstance().getEmbeddedDataForMessage(message, this, pageObject, null);
        return uri;
    }

    @Override
    public void onItemClick(ChatRoomMediaPagerAdapter.PageObject pageObject) {
        Log.debug(logTag, "playVideo: object = " + pageObject);

        // Playback is refused while CallUtils reports a call in progress.
        if (CallUtils.isInCall()) {
            return;
        }

        if (isMediaFetched(pageObject.getMessage())) {
            // NO_ACTION here because the file exists and the Uri is used at once.
            Uri uri = fetchMedia(NO_ACTION, pageObject);
            if (uri != null) {
                launchVideoViewer(uri);
            } else {
                Log.error(logTag, "playVideo: no fetched uri");
            }
        } else {
            pageObject.showProgress(true);
            fetchMedia(PLAY_VIDEO, pageObject);
        }
    }

    private void shareImage(Uri uri) {
        // Images are shared by the Uri as given, whereas shareVideo first converts it to a content
        // Uri through FileProvider.
        FileProvider.grantAccessForUri(uri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.SHARE_IMAGE_INTENT)));
    }

    private void shareVideo(Uri uri) {
        Uri videoUri = FileProvider.getContentUriForFile(uri, FileProvider.MediaType.video);
        FileProvider.grantAccessForUri(videoUri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.SHARE_VIDEO_INTENT)));
    }

    private void launchVideoViewer(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileProvider.grantAccessForUri(uri);
        // Grants the viewer app read access to the Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "video/mp4");
        Log.info(logTag, "launchViewMediaActivity " + uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ElvavoDialogFactory.getInstance().buildFromTexts(this, getResources().getString(R
                    .string.reminder), getResources().getString(R.string.NO_VIDEO_PLAYER)).show();
        }
    }

    private void bindViews() {

        // The main layout gets this activity as its click listener, but onClick only acts on the
        // bottom bar id.
        View mainView = findViewById(R.id.pager_main_layout);
        mainView.setOnClickListener(this);

        bottomBar = (LinearLayout) findViewById(R.id.pager_bottombar_layout);
        bottomBar.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ChatRoomOnPageChangeListener());

        // The adapter starts without a cursor and receives one in onLoadFinished.
        adapter = new ChatRoomMediaPagerAdapter(this);
        adapter.setOnItemClickListener(this);
        viewPager.setAdapter(adapter);

        captionText = (TextView) findViewById(R.id.tv_caption);
        senderText = (TextView) findViewById(R.id.tv_sender);

        TextView titleText = (TextView) findViewById(R.id.tv_roomname);
        titleText.setText(roomName);
    }

    /**
     * Menu item ids, checked in onOptionsItemSelected.
     */
    private static final int MENU_DELETE = 1090;
    private static final int MENU_GRID = 1100;
    private static final int MENU_SHARE = 1110;

    // Action to run once a pending media fetch completes
    private static final int NO_ACTION = 0;
    private static final int PLAY_VIDEO = 1;
    private static final int SHARE_MEDIA = 2;

    @Override
    public void onEmbeddedDataReady(final Uri fetchedUri, String messageId, Object object) {
        Log.debug(logTag, "onEmbeddedDataReady: " + fetchedUri);
        if (pendingAction == NO_ACTION || object == null) {
            return;
        }
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ChatRoomMediaPagerAdapter.PageObject pageObject = (ChatRoomMediaPagerAdapter
                        .PageObject) object;
                // Called again with NO_ACTION to get a file Uri now that the download has
                // finished; playback uses this Uri, while sharing uses fetchedUri from the
                // callback.
                Uri uri = fetchMedia(NO_ACTION, pageObject);

                pageObject.showProgress(false);
                // The adapter is refreshed only when the finished page is the one on screen.
                if (pageObject.getPosition() == viewPager.getCurrentItem())
                    adapter.notifyDataSetChanged();

                // Image content is shared as an image, and any other content under SHARE_MEDIA is
                // shared as a video.
                if (pendingAction == PLAY_VIDEO) {
                    launchVideoViewer(uri);
                } else if (pendingAction == SHARE_MEDIA
                        && pageObject.getMessage().getContentType() == IM800Message.MessageContentType.image) {
                    shareImage(fetchedUri);
                } else if (pendingAction == SHARE_MEDIA) {
                    shareVideo(fetchedUri);
                }
                // Reset so that a later download callback does not repeat the action.
                pendingAction = 0;
            }
        });
    }

    @Override
    public void onEmbeddedDataFailed(String messageId, Object object) {
        Log.debug(logTag, "onEmbeddedDataFailed " + messageId);
        final ChatRoomMediaPagerAdapter.PageObject pageObject = (ChatRoomMediaPagerAdapter
                .PageObject) object;

        // Callbacks for another message, or without a page object or message, are dropped.
        if (pageObject == null || pageObject.getMessage() == null ||
                !TextUtils.equals(messageId, pageObject.getMessage().getMessageId())) {
            return;
        }

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                pageObject.showProgress(false);
                Toast.makeText(ChatRoomCaptionMediaPagerActivity.this, R.string
                        .feather_iap_download_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onEmbeddedDataProgress(String messageId, Object object, final int progress, final
    int maxProgress) {

        final ChatRoomMediaPagerAdapter.PageObject pageObject = (ChatRoomMediaPagerAdapter
                .PageObject) object;

        // Same filter as onEmbeddedDataFailed, so progress is drawn only on the page whose message
        // is downloading.
        if (pageObject == null || pageObject.getMessage() == null ||
                !TextUtils.equals(messageId, pageObject.getMessage().getMessageId())) {
            return;
        }

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                pageObject.showProgress(true);

                // The division is done in float arithmetic. For example, 37 of 80 gives 46.25,
                // shown as 46.
                float ratio = (progress * 100f) / maxProgress;
                pageObject.setProgress((int) ratio);
            }
        });
    }

    private class ChatRoomOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            ElvavoMessage message;
            Log.debug(logTag, "onPageSelected: position = " + position);

            // Leaving a page drops any waiting play or share action, and onEmbeddedDataReady then
            // ignores the download's completion.
            pendingAction = 0;

            ChatRoomMediaPagerAdapter.PageObject object = adapter.getPageObject(position);
            if (object != null) {

                // The position changes only when the page object exists; the menu is still
                // invalidated below either way.
                currentPosition = position;

                message = object.getMessage();

                if (message == null) {
                    Log.error(logTag, "no message");
                } else {
                    currentMessageId = message.getMessageId();
                    // The newly selected page starts at its default zoom.
                    object.resetZoom();
                }
            }
            invalidateOptionsMenu();

        }
    }

    private void updateTitleForPosition(ActionBar actionBar, int position) {
        if (cursor != null && !cursor.isClosed()) {
            // -1 comes from onLoadFinished clamping an empty cursor, so the activity closes
            // instead of showing a title.
            if (position == -1) {
                finish();
            }
            else {
                cursor.moveToPosition(position);
                ElvavoMessage message = ElvavoMessage.fromCursor(cursor);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(message.getDate().getTime());

                String senderName;
                // Outgoing media shows the "You" string. Incoming media shows the sender's display
                // name, or the anonymous string when there is no sender. Both are followed by " -
                // " and the formatted date.
                if (message.getDirection() == IM800Message.MessageDirection.OUTGOING) {
                    senderName = getString(R.string.YOU) + " - " + DateUtil.formatDateTime(cal
                            .getTime(), this);
                } else {
                    if (message.getSender() != null) {
                        senderName = message.getSender().getCurrentUserDisplayName();
                    } else {
                        senderName = getString(R.string.ANONYMOUS);
                    }
                    senderName = senderName + " - " + DateUtil.formatDateTime(cal
                            .getTime(), this);
                }
                senderText.setText(senderName);

                String caption = message.getBody();
                if (!TextUtils.isEmpty(caption)) {
                    captionText.setVisibility(View.VISIBLE);
                    captionText.setText(caption);
                } else {
                    captionText.setVisibility(View.GONE);
                }

                // Shown 1-based: position 0 of 12 rows reads "1 / 12"; Locale.ENGLISH keeps the
                // number formatting fixed.
                actionBar.setTitle(String.format(Locale.ENGLISH, "%d / %d", position + 1,
                        cursor.getCount()));
            }

        }
    }
}
