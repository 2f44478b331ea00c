/*
 * Shows a full-screen, swipeable pager of the images and videos shared in one or more chat rooms
 * or in a channel, opened through start with the room list, chat type, title and message to focus
 * on. onCreate reads the extras, builds the views and the adapter, and then picks a chat or
 * channel media worker that loads a cursor asynchronously and reports back through onMediaReady.
 * That callback finds the selected message's position, hands the media to the adapter and
 * refreshes the header and caption, and PageChangeListener repeats the refresh on every swipe.
 * Media that is not yet on disk is fetched on a background task through ElvavoMediaUtil, whose
 * ready, failed and progress callbacks match the message id and post page updates to the main
 * thread. Share, play, save and delete all act on the item under the pager's current position.
 */
package com.elvavo.elvavo.mediagallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.animator.HeightMovingAnimator;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.MessageRemoveEvent;
import com.elvavo.elvavo.mediagallery.adapter.MediaItem;
import com.elvavo.elvavo.mediagallery.adapter.MediaPagerAdapter;
import com.elvavo.elvavo.mediagallery.loader.AbstractMedia;
import com.elvavo.elvavo.mediagallery.loader.MediaChannelWorker;
import com.elvavo.elvavo.mediagallery.loader.MediaChatWorker;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUriUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.SlideToCloseHandler;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.r0adkll.slidr.model.SlidrListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;

/**
 * The caption media gallery with slide left and right between items.
 */
public class SharedMediaActivity extends BaseFragmentActivity
        implements View.OnClickListener, MediaPagerAdapter.OnItemClickListener, AbstractMedia.OnMediaReadyListener,
        ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {

    /**
     * Duration of the toolbar and bottom bar slide animations; converting milliseconds to
     * milliseconds leaves the value at 200.
     */
    private static final long animationDuration = TimeUnit.MILLISECONDS.toMillis(200);

    /**
     * Extra keys written by start and read back by readIntentExtras, so both sides must use the
     * same constants.
     */
    private final static String EXTRA_CHAT_TYPE = "EXTRA_CHAT_TYPE";
    private final static String EXTRA_LIST_ROOM_ID = "EXTRA_LIST_ROOM_ID";
    private final static String EXTRA_MEDIA_SOURCE_NAME = "EXTRA_MEDIA_SOURCE_NAME";
    private final static String EXTRA_SELECTED_MSG_ID = "EXTRA_SELECTED_MSG_ID";

    private TextView captionView;
    private TextView senderView;
    ViewGroup bottomBar;
    Toolbar toolbar;
    /**
     * Created at the end of initViews and used only by onSingleTap to slide the bars in and out.
     */
    private HeightMovingAnimator heightAnimator;

    ViewPager pager;
    MediaPagerAdapter pagerAdapter;
    View rootView;
    /**
     * Chosen in initMediaWorker by chat type; confirmDelete reuses it to reload the cursor after a
     * removal, and onDestroy closes its cursor.
     */
    AbstractMedia mediaWorker;

    ArrayList<String> roomIds;
    ElvavoChatType chatType;
    private String sourceName;
    /**
     * Starts as the message to open at, then updatePageInfo overwrites it with the visible item's
     * id, so save and the permission result act on the page on screen.
     */
    private String selectedMsgId;

    /**
     * The chat type travels as its String.valueOf text and readIntentExtras turns it back with
     * valueOf, so type must be a non-null enum constant or the activity throws while reading
     * extras.
     */
    public static void start(Context context, ElvavoChatType type, ArrayList<String> roomIds,
                             String sourceName, String selectedMsgId) {
        Intent intent = new Intent(context, SharedMediaActivity.class);
        intent.putStringArrayListExtra(EXTRA_LIST_ROOM_ID, roomIds);
        intent.putExtra(EXTRA_CHAT_TYPE, String.valueOf(type));
        intent.putExtra(EXTRA_MEDIA_SOURCE_NAME, sourceName);
        intent.putExtra(EXTRA_SELECTED_MSG_ID, selectedMsgId);

        // With CLEAR_TOP, an existing instance of this activity in the task has the activities
        // above it cleared instead of a second copy piling on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras come before initViews because the title uses sourceName, the views
        // exist before the slide listener touches bottomBar, toolbar and rootView, and the worker
        // starts last because its callback uses pager and pagerAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captionmediagallery_pager);
        configureWindow();
        readIntentExtras();
        initViews();
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();
        SlideToCloseHandler.attachSlideToClose(this, interpolator,
                new SlidrListener() {
                    @Override
                    public void onSlideStateChanged(int i) {
                        // The bars are visible only while the slide state is 0 and hidden in any
                        // other state, so they disappear for the duration of a drag.
                        int vis = i == 0 ? View.VISIBLE : View.INVISIBLE;
                        bottomBar.setVisibility(vis);
                        toolbar.setVisibility(vis);
                    }

                    @Override
                    public void onSlideChange(float v) {
                        // The slide fraction passes through the accelerate interpolator, which
                        // squares it (0.5 becomes 0.25), and is given as the first argument of
                        // argbToInt with black channels, so the backdrop changes slowly at first
                        // and faster near the end.
                        float value = interpolator.getInterpolation(v);
                        rootView.setBackgroundColor(UiUtils.argbToInt(value, 0f, 0f, 0f));
                    }

                    @Override
                    public void onSlideOpened() {
                    }

                    @Override
                    public void onSlideClosed() {
                    }
                }, pagerAdapter);
        initMediaWorker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen(this, "View Media screen", SharedMediaActivity.class.getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        }

        getMenuInflater().inflate(R.menu.menu_media_paging, menu);

        // Delete is hidden for channels, so the delete case in onOptionsItemSelected is reached
        // only for other chat types.
        if (chatType == ElvavoChatType.CHANNEL) {
            MenuItem item = menu.findItem(R.id.menu_delete);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public void onMediaReady(final AbstractMedia media) {
        // An empty result closes the cursor and ends the activity; this is also the path taken
        // when a deletion in confirmDelete removes the last item.
        if (!media.hasItems()) {
            media.closeCursor();
            finish();
        } else {
            media.findPosition(new AbstractMedia.OnMediaPositionListener() {
                @Override
                public void onPositionFound(final int position) {
                    // The media must be set on the adapter before setCurrentItem so the found
                    // position exists; false jumps without a smooth scroll, and updatePageInfo
                    // then reads the item at that position.
                    pagerAdapter.setMedia(media);
                    pager.setCurrentItem(position, false);
                    pager.requestLayout();
                    updatePageInfo();
                    loadCurrentImage();
                }
            }, selectedMsgId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.debug("onOptionsItemSelected item: " + item);
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Saving needs write permission; request code 101 is matched in
                // onRequestPermissionsResult, which repeats the same call once the permission is
                // granted.
                if (hasAllPermissions(PermissionRequestAction.WriteExternal)) {
                    ChatRoomUtil.shareBubbleMedia(selectedMsgId);
                } else {
                    requestPermissionAction(PermissionRequestAction.WriteExternal, 101);
                }
                return true;
            case R.id.menu_share:
                shareCurrentItem();
                return true;
            case R.id.menu_delete:
                confirmDelete();
                return true;
            case R.id.menu_gallery:
                SharedMediaGridActivity.start(SharedMediaActivity.this, chatType, roomIds, sourceName);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        mediaWorker.closeCursor();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pager_bottombar_layout) {
            onSingleTap();
        }
    }

    @Override
    public void onSingleTap() {
        // The toolbar's enabled flag records whether the bars are shown; both animations get the
        // same flag, the toolbar moving up and the bottom bar down, and the flag is flipped
        // afterwards so the next tap reverses the motion.
        boolean isShown = toolbar.isEnabled();
        heightAnimator.animateHeight(toolbar, isShown, heightAnimator.getDirectionUp(), animationDuration);
        heightAnimator.animateHeight(bottomBar, isShown, heightAnimator.getDirectionDown(), animationDuration);
        toolbar.setEnabled(!isShown);
    }

    @Override
    public void onEmbeddedDataReady(Uri downloadedUri,
                                    String messageId,
                                    final Object handle) {
        Log.debug("onMediaFetchComplete: " + downloadedUri);
        // The handle is the MediaItem passed to ElvavoMediaUtil by resolveMediaUri, which is what
        // makes this cast and the id check below work.
        final MediaItem item = (MediaItem) handle;

        // A result whose message id no longer matches the item is dropped without touching the
        // pages.
        if (!TextUtils.equals(messageId, item.getMessageId())) {
            Log.debug("onMediaFetchComplete wrong ID.");
            return;
        }
        // The local path is stored before posting, so later ensureLocalFile and resolveMediaUri
        // calls find the downloaded file; the view work below is posted to the main thread.
        item.setLocalPath(FileUriUtils.getPathFromUri(this, downloadedUri));

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // A null page means no live pager page holds this item any more; the adapter is
                // still notified so pages it recreates pick up the new path.
                MediaPagerAdapter.PageObject object = pagerAdapter.findPage(item);

                if (object != null) {
                    object.setProgressVisible(false);
                    object.loadImage();
                } else {
                    Log.error("onMediaFetchComplete Page was released!");
                }

                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onEmbeddedDataFailed(String messageId, Object handle) {
        Log.debug("onMediaFetchFailure: " + messageId);

        final MediaItem item = (MediaItem) handle;

        if (!TextUtils.equals(messageId, item.getMessageId())) {
            Log.debug("onMediaFetchFailure wrong ID.");
            return;
        }

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                MediaPagerAdapter.PageObject object = pagerAdapter.findPage(item);

                if (object != null) {
                    object.setProgressVisible(false);

                    // The failure toast is skipped once the activity is finishing, but the spinner
                    // is hidden in either case.
                    if (!isFinishing()) {
                        Toast.makeText(SharedMediaActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                Log.error("onMediaFetchFailure Page was released!");
            }
        });
    }

    @Override
    public void onEmbeddedDataProgress(String messageId, Object handle,
                                       final int progress,
                                       final int total) {
        final MediaItem item = (MediaItem) handle;

        if (!TextUtils.equals(messageId, item.getMessageId())) {
            Log.debug("onMediaFetchProgressUpdate wrong ID.");
            return;
        }

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                MediaPagerAdapter.PageObject object = pagerAdapter.findPage(item);

                if (object != null) {
                    object.setProgressVisible(true);
                    // Multiplying before dividing keeps integer precision: 30 of 120 bytes gives
                    // 3000 / 120 = 25, where 30 / 120 * 100 would give 0.
                    object.setProgress(progress * 100 / total);
                } else {
                    Log.error("onMediaFetchComplete Page was released!");
                }
            }
        });
    }

    /**
     * Looks for the item's file in two places: the stored local path if that file still exists,
     * otherwise the media cache. Returns false when the item has no remote URL or the cache has no
     * file for it; on success it grants FileProvider access to the file and returns true.
     */
    private boolean ensureLocalFile(MediaItem media) {
        final String embeddedUrl = media.getLocalPath();
        File file = null;

        if (!TextUtils.isEmpty(embeddedUrl)) {
            file = new File(embeddedUrl);
            if (!file.exists()) {
                file = null;
            }
        }

        if (file == null) {
            String sourceUrl = media.getRemoteUrl();

            if (TextUtils.isEmpty(sourceUrl)) {
                Log.error("The message missing Embedded URL!");
                return false;
            }

            // The cache key is the decimal text of the remote URL's String hashCode, which may be
            // negative, such as "-1502934"; a cache hit is written back to the item as its local
            // path.
            String key = String.valueOf(sourceUrl.hashCode());
            file = MediaCache.getInstance().getDiskFile(key);
            if (file != null) {
                media.setLocalPath(file.getAbsolutePath());
            }
        }

        if (file != null) {
            FileProvider.grantAccessPermission(file);
            return true;
        }

        return false;
    }

    private void confirmDelete() {
        // The item is captured when the dialog is built, so the deletion targets the page that was
        // on screen when the dialog opened.
        final MediaItem item = pagerAdapter.getItem(pager.getCurrentItem());
        ElvavoDialogFactory.getInstance().buildWithIconRes(this,
                getString(R.string.media),
                getResources().getString(R.string.DELETE_IMAGE),
                0)
                .setPositiveButton(getResources().getString(
                        R.string.ALERT_POPUP_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal runs on the service executor, not on the main thread that
                        // handles the dialog click.
                        ElvavoServiceExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (item != null) {
                                    ElvavoChatRoom room = ElvavoChatRoom.getRoomById(item.getRoomId());
                                    String messageId = item.getMessageId();

                                    if (room != null) {
                                        room.removeMessage(messageId);
                                    }

                                    // The cursor is reloaded after the removal so it excludes the
                                    // deleted message, which brings onMediaReady back and finishes
                                    // the activity if nothing is left; the event then tells other
                                    // screens about the removal.
                                    mediaWorker.loadCursorAsync(SharedMediaActivity.this, roomIds);
                                    RxEventBus.getInstance().post(new MessageRemoveEvent(messageId));
                                }
                            }
                        });
                    }
                }).setNegativeButton(getResources().getString(
                        R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * For an image or video with a local file, resolveMediaUri returns a file URI at once and the
     * chooser opens; otherwise resolveMediaUri is called only to start the download, and the user
     * has to share again once it completes. Any other content type throws.
     */
    private void shareCurrentItem() {
        Log.debug("Sharing Media Item...");
        Analytics.logEvent(EventCategories.Share.Single.share);

        final MediaItem item = pagerAdapter.getItem(pager.getCurrentItem());
        if (item == null) {
            return;
        }

        switch (item.getContentType()) {
            case image:
                if (ensureLocalFile(item)) {
                    final Uri contentUri = resolveMediaUri(item);
                    if (contentUri != null) {
                        shareMedia(contentUri, FileProvider.MediaType.image, "image/jpeg",
                                getString(R.string.SHARE_IMAGE_INTENT));
                    } else {
                        Log.error("Cant find file for this image!");
                    }
                } else {
                    resolveMediaUri(item);
                }
                break;

            case video:
                if (ensureLocalFile(item)) {
                    final Uri videoUri = resolveMediaUri(item);
                    if (videoUri != null) {
                        shareMedia(videoUri, FileProvider.MediaType.video, "video/mp4",
                                getString(R.string.SHARE_VIDEO_INTENT));
                    } else {
                        Log.error("Missing media for the Video!");
                    }
                } else {
                    resolveMediaUri(item);
                }
                break;

            default:
                throw new RuntimeException("Unhandled type for sharing:" + item.getContentType());
        }
    }

    /**
     * Returns a file URI synchronously when the stored local path exists on disk. Otherwise it
     * returns null and starts a background fetch whose result arrives in onEmbeddedDataReady,
     * onEmbeddedDataFailed or onEmbeddedDataProgress, with the item passed along as the handle.
     */
    private Uri resolveMediaUri(final MediaItem item) {
        Log.debug("Load Media Item: " + item.getMessageId());

        final String embeddedUri = item.getLocalPath();
        File diskFile = !TextUtils.isEmpty(embeddedUri) ? new File(embeddedUri) : null;

        if (diskFile != null && diskFile.exists()) {
            return FileUtil.getFileUri(this, diskFile);
        }

        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Channel items are looked up as posts by their local id and wrapped in a PostData
                // with 0 as its first argument; every other chat type loads the chat message
                // record by id.
                if (chatType == ElvavoChatType.CHANNEL) {
                    String localPostId = item.getMessageId();
                    if (TextUtils.isEmpty(localPostId)) {
                        Log.error("Cannot load embedded media item, postId is null!");
                        return;
                    }

                    PostData post = new PostData(0,
                            new ChannelPostData(ElvavoCCC.getChannelPostViewByLocalId(
                                    new ManagedObjectContext(), localPostId)));
                    ElvavoMediaUtil.getInstance().getEmbeddedDataForPost(post,
                            SharedMediaActivity.this, item, null);
                } else {
                    ElvavoMessage msg = ElvavoMessage.fromDatabase(
                            ManagedObjectFactory$ChatMessage.findOrCreateMessage(item.getMessageId(), false, new ManagedObjectContext()));

                    ElvavoMediaUtil.getInstance().getEmbeddedDataForMessage(msg,
                            SharedMediaActivity.this, item, new AtomicBoolean(false));
                }
            }
        });
        return null;
    }

    /**
     * Does nothing while a call is active. A media item with a local file is played at once;
     * otherwise its page shows progress and a download starts, and onEmbeddedDataReady later hides
     * the spinner, so the user taps again to play.
     */
    @Override
    public void onMediaClick(MediaItem media) {
        Log.debug("Play Video object: " + media);

        if (CallUtils.restrictIfCallActive(this)) {
            return;
        }

        if (ensureLocalFile(media)) {
            final Uri contentUri = resolveMediaUri(media);

            if (contentUri != null) {
                playVideo(contentUri);
            } else {
                Log.error("Video no fetched uri");
            }
        } else {
            // If the item has no live page, no download is started.
            MediaPagerAdapter.PageObject object = pagerAdapter.findPage(media);
            if (object != null) {
                object.setProgressVisible(true);
                resolveMediaUri(media); // Trigger download
            }
        }
    }

    private void configureWindow() {
        Window window = getWindow();
        // The window goes full screen and, from API 19 on, lays out without limits, which is why
        // initViews pads the toolbar by the status bar height and the bottom bar by the navigation
        // bar height.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * The file URI is converted to a FileProvider content URI and access is granted before the
     * chooser opens, so the receiving app can read the stream.
     */
    private void shareMedia(Uri uri, FileProvider.MediaType type, String mediaMimeType, String chooserTitle) {
        final Uri contentUri = FileProvider.getContentUriForFile(uri, type);
        FileProvider.grantAccessForUri(contentUri);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mediaMimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    private void playVideo(Uri contentVideoUri) {
        FileProvider.grantAccessForUri(contentVideoUri);

        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        // The read-grant flag lets the chosen player open the content URI; when no app handles the
        // intent, a dialog is shown instead of crashing.
        playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        playIntent.setDataAndType(contentVideoUri, "video/mp4");
        try {
            startActivity(playIntent);
        } catch (ActivityNotFoundException ex) {
            ElvavoDialogFactory.getInstance().buildFromTexts(this,
                    getString(R.string.reminder),
                    getString(R.string.NO_VIDEO_PLAYER)).show();
        }
    }

    /**
     * Missing extras throw at once, and a chat type that is not an enum constant name makes
     * valueOf throw; the room list, source name and selected id may be null.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new NullPointerException("No Extras for the Media Activity!");
        }

        chatType = ElvavoChatType.valueOf(extras.getString(EXTRA_CHAT_TYPE));
        roomIds = extras.getStringArrayList(EXTRA_LIST_ROOM_ID);
        sourceName = extras.getString(EXTRA_MEDIA_SOURCE_NAME);
        selectedMsgId = extras.getString(EXTRA_SELECTED_MSG_ID);
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        toolbar = findViewById(R.id.actionbar_toolbar);

        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + UiUtils.getStatusBarHeight(this),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        setSupportActionBar(toolbar);

        bottomBar = findViewById(R.id.pager_bottombar_layout);
        bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(),
                bottomBar.getPaddingRight(), bottomBar.getPaddingBottom()
                        + UiUtils.getNavigationBarHeight(this));
        bottomBar.setOnClickListener(this);

        pager = findViewById(R.id.pager);
        // The listener is a static nested class that holds the activity in a field.
        pager.addOnPageChangeListener(new PageChangeListener(this));
        Pair<Integer, Integer> screenSize = UiUtils.getScreenSize(this);

        // The screen's width and height are given to the adapter as Fresco resize options, so
        // decoded images are sized for the screen.
        pagerAdapter = new MediaPagerAdapter(this,
                new ResizeOptions(screenSize.first, screenSize.second));
        pager.setAdapter(pagerAdapter);

        captionView = findViewById(R.id.tv_caption);
        senderView = findViewById(R.id.tv_sender);

        TextView centerTitle = findViewById(R.id.tv_name);
        centerTitle.setText(sourceName);
        heightAnimator = new HeightMovingAnimator(new AccelerateDecelerateInterpolator());
    }

    private void initMediaWorker() {
        // Every type other than CHANNEL uses the chat worker.
        mediaWorker = chatType != ElvavoChatType.CHANNEL
                ? new MediaChatWorker()
                : new MediaChannelWorker();
        mediaWorker.loadCursorAsync(this, roomIds);
    }

    /**
     * Only images are fetched as pages come into view; a video is fetched when it is tapped in
     * onMediaClick. For a file already on disk, resolveMediaUri returns without starting any work.
     */
    final void loadCurrentImage() {
        final MediaItem item = pagerAdapter.getItem(pager.getCurrentItem());

        if (item != null && item.getContentType() == IM800Message.MessageContentType.image) {
            resolveMediaUri(item);
        }
    }

    final void updatePageInfo() {
        final MediaItem item = pagerAdapter.getItem(pager.getCurrentItem());
        if (item == null) {
            return;
        }

        selectedMsgId = item.getMessageId();

        //Get sender name
        String senderName;
        // Outgoing items show the "You" string, and incoming items without a sender name show the
        // anonymous string.
        if (item.getDirection() == IM800Message.MessageDirection.OUTGOING) {
            senderName = getString(R.string.YOU);
        } else {
            String itemName = item.getSenderName();

            if (itemName != null) {
                senderName = itemName;
            } else {
                senderName = getString(R.string.ANONYMOUS);
            }
        }
        //Get sent date
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(item.getTimestamp());
        String strDate = DateUtil.formatTimestamp(date.getTime(), this);

        // Chats show the sender and date joined by " - ", for example "You - <date>"; channels
        // show only the date.
        if (chatType != ElvavoChatType.CHANNEL) {
            senderView.setText(String.format("%s %s %s", senderName, "-", strDate));
        } else {
            senderView.setText(strDate);
        }

        //Set caption text
        String caption = item.getCaption();
        if (!TextUtils.isEmpty(caption)) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(caption);
        } else {
            captionView.setVisibility(View.GONE);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title counts from one with ASCII digits fixed by Locale.ENGLISH: position 2 of 5
            // items reads "3 of 5".
            actionBar.setTitle(String.format(Locale.ENGLISH, "%d of %d",
                    pager.getCurrentItem() + 1, pagerAdapter.getCount()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 101 matches the save request in onOptionsItemSelected; a refusal shows an
        // explanation dialog, and other codes go to the base activity.
        if (requestCode == 101) {
            if (allGranted(grantResults)) {
                ChatRoomUtil.shareBubbleMedia(selectedMsgId);
            } else {
                ElvavoDialogFactory.getInstance().buildFromResIds(this, 0,
                        R.string.permission_save_to_gallery).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On every page change it refreshes the header, caption and selected id first, and then
     * requests the image for the new page.
     */
    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        final SharedMediaActivity activity;

        PageChangeListener(SharedMediaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            Log.debug("onPageSelected position: " + position);
            activity.updatePageInfo();
            activity.loadCurrentImage();
        }
    }
}
