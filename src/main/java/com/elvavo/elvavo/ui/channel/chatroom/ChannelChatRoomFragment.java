/*
 * Runs the screen for one channel: a post list, a strip of system messages, a toolbar header with
 * name, avatar and subscriber count, and a composer with input bar, share panel and attachments.
 * onCreateView builds the adapters and the PostProvider. onViewCreated starts
 * InitChannelChatRoomTask, whose callbacks set channelRoom and then the header and membership
 * buttons. onResume and onPause add and remove listeners and send the enter and leave broadcasts
 * in matching pairs. Database and network work goes to ElvavoServiceExecutor and comes back to the
 * main thread. Server events reach handleMessage through uiHandler, and postStates carries each
 * post's transfer and playback state to the adapter.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.graphics.drawable.Drawable;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.ccc.ChannelSystemMessageLoader;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.AbsShareEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomMessageAction;
import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.TabObjectBase;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.inputbar.InputBarImpl;
import com.elvavo.elvavo.im.ui.inputbar.InputBarView;
import com.elvavo.elvavo.im.ui.inputbar.RecordListener;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.FragmentTransactionCompleteCallback;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.mediaplayer.params.RoomParameters;
import com.elvavo.elvavo.mediaplayer.ui.MediaPlayerSupportFragment;
import com.elvavo.elvavo.multiplemediaselect.SingleMediaPreview.MediaPreviewActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.actionmode.BaseRoomActionMode;
import com.elvavo.elvavo.ui.actionmode.EditPostActionMode;
import com.elvavo.elvavo.ui.actionmode.MultiselectContextualActionMode;
import com.elvavo.elvavo.ui.channel.VideoThumbnailLoader;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.SetMuteTask;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ChannelThumbnailHelper;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.AssetComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.FileComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ImageComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.MusicComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.VideoComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.YouTubeComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ImageMediaItem;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.VideoMediaItem;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.postload.PostId;
import com.elvavo.elvavo.ui.channel.postload.PostProvider;
import com.elvavo.elvavo.ui.textlink.TagLinkDialog;
import com.elvavo.elvavo.ui.textlink.TagLinkEvent;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUriUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.ResponsiveUiHelper;
import com.elvavo.elvavo.utils.ScrollToButtonHandler;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.SlideToCloseHandler;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.asset.AssetPlayer;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.download.DownloadProgress;
import com.elvavo.elvavo.utils.download.DownloadProgressListener;
import com.elvavo.elvavo.utils.download.DownloadProgressMap;
import com.elvavo.elvavo.utils.download.MediaFileDownloadHandler;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.UniversalImageLoader;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.elvavo.utils.task.TaskExecutor;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.type.FileMetaData;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.MediaHelper;
import com.welvetra.wispiapp.R;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareScrollable;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareViewProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;
import com.elvavo.chat.ElvavoCCC$DeletePostResponseCallBack;
import com.elvavo.chat.ElvavoChatRoom$Callback;

/**
 * Plays many roles at once: click listener, share-panel and emoticon listener, back-press
 * interceptor, action-mode callback, permission provider for the adapter (canDelete, canEdit),
 * init-task callback, view tracker and download listener. Most inner helper classes receive this
 * fragment and call back into its package-private methods, such as updateTransferState,
 * sendImages, sendVideos, sendFile, resetInputAfterSend and handleMessage. Those methods form the
 * real surface between the fragment and its helpers.
 */
public class ChannelChatRoomFragment extends MediaPlayerSupportFragment implements View.OnClickListener,
        ITunesPagerFragment.Callback, EmoticonInputController.Listener,
        SharePanelOnItemClickListener, FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        ShareMediaController.Adapter, ShareMediaController.Callback, BaseRoomActionMode.ActionModeCallback,
        ChannelPostAdapter$ChannelPermissionProvider, InitChannelChatRoomTask.Callback, PostViewTracker,
        DownloadProgressListener, SlidrAwareViewProvider {

    static final String TAG = "ChannelChatRoomFragment";

    /**
     * Two seconds in milliseconds. It is the window over which viewed post ids are collected
     * before one trackViews call.
     */
    public static final long DEBOUNCE_MILLIS = TimeUnit.SECONDS.toMillis(2L);

    /**
     * Indexed by formatCount's iteration: 0 gives 'K', 1 gives 'M' and 2 gives 'B'.
     */
    private static final char[] SIZE_SUFFIXES = new char[] {'K', 'M', 'B'};
    /**
     * One player shared by every instance of this fragment. onPause stops it, so audio does not
     * keep playing after the screen goes away.
     */
    public static final AudioPlayer AUDIO_PLAYER = AudioPlayer.getInstance();

    ExEditText inputEditText;
    AttachmentsPanel attachmentsPanel;
    private View bottomTabView;
    ShareMediaController shareMediaController;
    private EmoticonInputController emoticonInputController;
    /**
     * Share tab width in dp, set in showCollapsedView as one and a half screen widths in dp.
     */
    int shareTabWidthDp;
    /**
     * Opened in showCollapsedView. It holds one text draft per channel under the key from
     * getDraftKey.
     */
    private SharedPreferences composerPrefs;
    Dialog dialog;
    private TextView titleText;
    private TextView subtitleText;
    private ElvavoImageView avatarView;
    private FloatingActionButton scrollToButton;

    ChannelPostAdapter postAdapter;
    private ChannelSystemMessageAdapter systemMessageAdapter;
    private ChannelSystemMessageLoader systemMessageLoader;

    PostData selectedPost;
    /**
     * Set only by updateMembership. Until the first refresh it is null, so canDelete and canEdit
     * both return false.
     */
    private ElvavoChatMember.Role userRole;

    private LoadImageTaskManager imageLoadManager;
    private LoadImageTaskManager videoThumbLoadManager;

    /**
     * Per-post UI state keyed by post key. The same map instance is handed to ChannelPostAdapter,
     * so entries made by getPostState are visible to the rows. It is created in onCreate, before
     * the view exists.
     */
    HashMap<String, ChannelChatRoomFragment$ChannelPostDataState> postStates;

    private AssetPlayer assetPlayer;

    private ViewGroup dynamicLayer;        // Covering most area of screen for showing `Animation`.

    ElvavoProgressDialog progressDialog;

    /**
     * Non-null only while the initial room lookup may still be running. Every init callback and
     * onDestroyView clear it, and the delayed loading dialog checks it before showing.
     */
    private InitChannelChatRoomTask initTask;
    /**
     * Built lazily in onResume, added to ManagedObjectContext there and removed in onPause.
     * onDestroy drops the reference.
     */
    private ManagedObjectContext.ManagedObjectListener chatRoomListener;
    private ScrollToButtonHandler scrollToButtonHandler;

    /**
     * Saved and restored with the instance state. Together with videoPostData it rebuilds
     * ChannelImagePostActivity's intent when request code 211 returns.
     */
    ChannelThumbnailHelper.ThumbnailData videoThumbnailData;
    PostData videoPostData;

    /**
     * Filled from the retrieved room or from saved state. It is passed to media-player parameters
     * and to the image-post activity.
     */
    private String channelName;

    private MultiselectContextualActionMode multiselectMode;
    EditPostActionMode editPostMode;
    PostProvider postProvider;
    private WindowCallbackDelegate windowCallback;

    /**
     * Receives post keys from trackPost. Its buffered subscription feeds refreshPosts, and it is
     * completed in onDestroyView.
     */
    private PublishSubject<String> postIdSubject;

    RecyclerView postRecyclerView;
    private RecyclerView systemMessageRecyclerView;

    private ChannelChatRoomFragment$MyChannelChatRoomListener channelRoomListener;
    private ChannelChatRoomFragment$ElvavoServiceListener serviceListener;
    private ChannelChatRoomFragment$MyGlobalUploadProgressListener uploadProgressListener;

    private ChannelChatRoomFragment$ChatRoomItemCallback itemCallback;
    private ChannelChatRoomFragment$ChatRoomSystemMessageItemCallback systemItemCallback;

    private View createPostPanel;
    private Button muteButton;
    private Button subscribeButton;

    /**
     * The two tab scroll views of the share panel, built in onViewCreated. w() returns them so the
     * slide-to-close gesture can account for their scrolling.
     */
    private List<SlidrAwareScrollable> scrollables;

    // Focused tab of the share panel.
    View focusedView;
    InputBar inputBar;
    MultiTabHost sharePanelHost;

    /**
     * One minute, used as both the total and the tick interval of the display-time task.
     */
    final int displayTimeIntervalMs = 60000;
    /**
     * Main-thread handler that forwards messages to handleMessage. It carries the numeric event
     * codes sent by registerServiceListener and by the helper tasks.
     */
    Handler uiHandler = new ChannelChatRoomFragment$MyHandler(this);
    ChannelChatRoomFragment$ChannelPostDisplayTimeUpdateTask displayTimeTask = null;

    private ChannelChatRoomFragment$MyChannelPostLoaderCallback postLoaderCallback = new ChannelChatRoomFragment$MyChannelPostLoaderCallback(this);

    /**
     * Fair semaphore with a single permit. It serialises the compare-and-clear on focusedView in
     * clearFocusedView.
     */
    private Semaphore focusLock = new Semaphore(1, true);

    // Guards against starting a new send while a previous one is in progress
    private AtomicBoolean isSending = new AtomicBoolean(false);

    // Instance of Loading dialog
    private ElvavoProgressDialog loadingDialog = null;

    /**
     * The post an action waits on while its permission is asked for; the permission receiver
     * takes it up by request code.
     */
    PostData pendingPostData;

    /**
     * The post being edited is not plain text, so its text may be left empty.
     */
    boolean hasPendingLoad;

    String currentUserId = null;
    String channelId = null;
    private String localId = null;
    /**
     * Null until onChannelChatRoomRetrieved. Most header and handler paths check it first and do
     * nothing while it is unset.
     */
    DBChannelChatRoom channelRoom = null;

    /**
     * Makes the channel-removed dialog appear at most once for each fragment instance, even when
     * both the init result and a status event report deletion.
     */
    private AtomicBoolean deletedDialogShown = new AtomicBoolean(false);
    /**
     * Set the first time existing downloads are copied into postStates, so restoreDownloadProgress
     * runs once per fragment.
     */
    private boolean downloadRestored = false;

    /**
     * Runs SetMuteTask and similar tasks. All of them are cancelled in onDestroyView.
     */
    private TaskExecutor taskExecutor = new TaskExecutor();
    /**
     * Carries only the delayed loading-dialog runnable. dismissLoadingDialog removes every pending
     * callback on it.
     */
    private Handler delayHandler = new Handler();

    /**
     * Told how saving a post's media to the gallery went; a failure shows the error dialog.
     */
    final FileUtil.FileCallback fileCallback = new ChannelChatRoomFragment$SaveToGalleryCallback(this);

    /**
     * Holds the post-id buffer and the event-bus subscriptions. Clearing it in onDestroyView stops
     * all of them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered in onResume and unregistered in onStop. It resumes the action that asked for a
     * permission, chosen by request code; the share controller's own codes go back to it.
     */
    private BroadcastReceiver permissionReceiver = new ChannelChatRoomFragment$PermissionResultReceiver(this);

    /**
     * Copies audio player events into the post states and refreshes the playing row.
     */
    final AudioPlayerEventListener audioListener = new ChannelChatRoomFragment$AudioPlayerStateListener(this);

    /**
     * Input bar events: panels, recorded audio, typed text and edits.
     */
    private RecordListener recordListener = new ChannelChatRoomFragment$InputBarRecordListener(this);

    private AttachmentsPanel.AttachmentsPanelActionDelegate attachmentsDelegate =
            new ChannelChatRoomFragment$AttachmentsPanelDelegate(this);

    /**
     * Hides the keyboard and records the share panel as the focused view, so a later back press
     * closes it.
     */
    View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setKeyboardVisible(false);
            focusedView = sharePanelHost;
        }
    };

    /**
     * Registered in showCollapsedView under getInputBarTag and unregistered in onDestroyView. A
     * picked YouTube item reaches sendYoutubeItem through it.
     */
    private YoutubeShareBroadcastReceiver youtubeReceiver = new ChannelChatRoomFragment$YoutubeItemReceiver(this);

    /**
     * Overwritten with the origin given to onMediaListReady. When the preview started with request
     * code 210 is cancelled and this equals 500, camera permission is asked for again.
     */
    private int pendingRequestCode = 114;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the map survives a view rebuild for as long
        // as the fragment lives.
        postStates = new HashMap<>();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the post list, system messages, action modes and bottom buttons. It returns a view
        // whose input bar is built later, in onViewCreated.
        View contentView = inflater.inflate(R.layout.channel_room, container, false);

        itemCallback = new ChannelChatRoomFragment$ChatRoomItemCallback(this);
        systemItemCallback = new ChannelChatRoomFragment$ChatRoomSystemMessageItemCallback(this);
        imageLoadManager = new LoadImageTaskManager(new UniversalImageLoader());
        videoThumbLoadManager = new LoadImageTaskManager(new VideoThumbnailLoader());
        systemMessageAdapter = new ChannelSystemMessageAdapter(inflater.getContext(), systemItemCallback);
        // Called when a system message arrives or the strip's visibility changes. Arrivals clear
        // stored system messages and channel notifications on a background thread. A visible strip
        // is shown, or scrolled back to item 0 if already shown; an invisible one is removed from
        // layout.
        systemMessageAdapter.setNewMessageListener((visible) -> {
            if (channelRoom != null) {
                Log.info(TAG, "onNewSystemMessageArrived");
                ElvavoServiceExecutor.submit(() -> {
                    if (channelRoom != null) {
                        ElvavoCCC.clearChannelSystemMessages(channelRoom.getChannelId());
                    }
                    NotificationManager.getInstance().clearType(NotificationType.CHANNEL);
                });
            }
            if (visible) {
                if (systemMessageRecyclerView.getVisibility() != View.VISIBLE) {
                    systemMessageRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    scrollToPositionIfVisible(systemMessageRecyclerView, 0);
                }
            } else {
                systemMessageRecyclerView.setVisibility(View.GONE);
            }
        });

        setupToolbar(inflater, contentView);
        scrollToButton = (FloatingActionButton) contentView.findViewById(R.id.chat_room_fab_scroll_to);

        postRecyclerView = (RecyclerView) contentView.findViewById(R.id.channel_post_recycler_view);
        // Reverse layout puts adapter position 0 at the bottom, so the newest posts sit next to
        // the composer.
        LinearLayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        postRecyclerView.setLayoutManager(layout);
        Bundle args = getArguments();
        if(args != null) {
            // Without arguments channelId stays null. The provider, draft key and broadcasts then
            // all use null.
            channelId = args.getString("CHANNEL_ID");
            localId = args.getString("localId");
            // Records this visit time for the channel as soon as the arguments are read.
            PrefStore.setChannelLastVisitTime(channelId, System.currentTimeMillis());
        }
        // A localId in the arguments anchors loading around that post; otherwise no anchor is
        // given.
        postProvider = new PostProvider(channelId, localId == null ? null : new PostId(localId));
        postAdapter = new ChannelPostAdapter(getContext(), postProvider, imageLoadManager, videoThumbLoadManager, postStates, itemCallback, this);
        postIdSubject = PublishSubject.create();
        // Ids pushed by trackPost reach refreshPosts as lists, with DEBOUNCE_MILLIS (2000 ms)
        // as the interval. Empty lists are filtered out, so trackViews never gets an empty batch.
        // The subscription is cleared in onDestroyView.
        disposables.add(postIdSubject
                .observeOn(Schedulers.computation())
                .buffer(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                .filter((Predicate<List<String>>) l -> !l.isEmpty())
                .subscribe(this::refreshPosts)
        );
        postAdapter.setViewTracker(this);
        postRecyclerView.setAdapter(postAdapter);
        // The adapter doubles as the provider's load callback. onDestroyView and
        // switchPostProvider remove it before releasing the provider.
        postProvider.start(true, postAdapter);

        scrollToButtonHandler = new ScrollToButtonHandler(postRecyclerView, scrollToButton, null, true);

        // The multiselect delete action leads to confirmDeletePosts, which asks the user before
        // anything is deleted.
        multiselectMode = new MultiselectContextualActionMode((AppCompatActivity) getActivity(), this,
                (postIds) -> confirmDeletePosts(channelId, postIds), this);
        editPostMode = new EditPostActionMode((AppCompatActivity) getActivity(), this);
        postAdapter.setActionModes(multiselectMode, editPostMode);

        systemMessageRecyclerView = (RecyclerView) contentView.findViewById(R.id.channel_system_message_recycler_view);
        systemMessageRecyclerView.setAdapter(systemMessageAdapter);

        createPostPanel = contentView.findViewById(R.id.create_channel_post_pannel);
        muteButton = (Button) contentView.findViewById(R.id.channel_mute_button);
        subscribeButton = (Button) contentView.findViewById(R.id.channel_bottom_subscribe_button);

        uploadProgressListener = new ChannelChatRoomFragment$MyGlobalUploadProgressListener(this);
        // Global upload listener. It stays registered until onDestroyView removes it.
        ChatRoomMediaUploadManager.getInstance().addGlobalListener(uploadProgressListener);

        createPostPanel.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        dynamicLayer = (ViewGroup) contentView.findViewById(R.id.dynamic_layer);

        // Shared progress dialog shown while the mute task runs. exitRoom and onDestroyView
        // dismiss it.
        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());

        return contentView;
    }

    /**
     * Runs on the computation scheduler with one buffered batch of post keys. A null provider
     * drops the batch.
     */
    private void refreshPosts(List<String> postIds) {
        if (postProvider != null) {
            postProvider.trackViews(postIds);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Slide-to-close is attached only when there is something on the back stack to return to.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            SlideToCloseHandler.attachSlideToCloseToFragment(this, null, this);
        }
        subscribeEventBus();
        setHasOptionsMenu(true);

        // The init task runs before showCollapsedView builds the input bar and share panel. The
        // scrollables list below needs sharePanelHost, so it comes after showCollapsedView.
        startInitTask(channelId);
        showCollapsedView(view);

        scrollables = Lists.newArrayList((SlidrAwareScrollable) sharePanelHost.findViewById(R.id.upper_tab_scroll),
                (SlidrAwareScrollable) sharePanelHost.findViewById(R.id.lower_tab_scroll));

        // The || stops early: when multiselect state is restored, the edit mode's saved state is
        // not read in this call.
        if (multiselectMode.readState(savedInstanceState) || editPostMode.readState(savedInstanceState)) {
            restoreInputState();
        }

        MediaFileDownloadHandler.getInstance().addListener(this);
        ((MainActivity) getActivity()).getNavigationManager().addFragmentProcessor(this);
    }

    /**
     * Posted to the main thread rather than run inline. onCreateView and onViewCreated finish
     * before the lookup starts.
     */
    private void startInitTask(String chatRoomId) {
        initTask = new InitChannelChatRoomTask(chatRoomId, this);
        ElvavoServiceExecutor.postToMainThread(initTask);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both action modes put their state in the bundle, so onViewCreated can restore an open
        // selection or edit.
        multiselectMode.writeState(outState);
        editPostMode.writeState(outState);

        super.onSaveInstanceState(outState);

        outState.putSerializable("video_thumbnail", videoThumbnailData);
        outState.putParcelable("video_post_data", videoPostData);
        outState.putString("channel_name", channelName);

    }

    /**
     * Reads back the three keys written by onSaveInstanceState. Missing keys leave the fields
     * null.
     */
    private void restoreState(Bundle savedInstanceState) {
        videoThumbnailData = (ChannelThumbnailHelper.ThumbnailData) savedInstanceState.getSerializable("video_thumbnail");
        videoPostData = savedInstanceState.getParcelable("video_post_data");
        channelName = savedInstanceState.getString("channel_name");
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Installs the toolbar as the support action bar and adds the custom title view at full size.
     * A tap on the toolbar or on the title opens the channel settings.
     */
    private void setupToolbar(LayoutInflater inflater, View contentView) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.channel_toolbar);
        toolbar.setOnClickListener(this);
        activity.setSupportActionBar(toolbar);

        View customTitleView = inflater.inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) customTitleView.findViewById(R.id.title_text);
        subtitleText = (TextView) customTitleView.findViewById(R.id.subtitle_text);

        avatarView = (ElvavoImageView) customTitleView.findViewById(R.id.avatar_image_view);

        // Open channel settings on custom title click
        customTitleView.findViewById(R.id.custom_actionbar).setOnTouchListener((v, event) -> {
            // Acts only on the finger lifting. Returning true consumes the gesture, so the
            // toolbar's own click does not also fire.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                openChannelSettings();
                return true;
            }
            return false;
        });

        ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        toolbar.addView(customTitleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces any running display-time task. The old one is cancelled and finished first, so only
     * one timer updates post times.
     */
    final void startDisplayTimeUpdates()
    {
        if (displayTimeTask != null)
        {
            displayTimeTask.cancel();
            displayTimeTask.onFinish();
        }

        displayTimeTask = new ChannelChatRoomFragment$ChannelPostDisplayTimeUpdateTask(this, displayTimeIntervalMs, displayTimeIntervalMs);
        displayTimeTask.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loading dialog is scheduled before listeners are added. It appears only if the init
        // task is still running 250 ms later.
        showLoadingDialogDelayed();
        Log.info(TAG, "onResume");
        // Marks this channel as the open one. onChannelChatRoomRetrieved compares against it to
        // tell whether the user has already left.
        ElvavoCCC.setPendingChannelId(channelId);
        initChatRoomListener();
        ManagedObjectContext.addListener(ElvavoTable.ChannelChatRoom, chatRoomListener);
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
        }
        // Paired with the leave broadcast in onPause, both carrying the room id.
        Intent intentEnter = new Intent("com.elvavo.elvavo.main.broadcast.channel.enter");
        intentEnter.putExtra("com.elvavo.elvavo.broadcast.room.id", channelId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentEnter);
        registerServiceListener();
        // Runs last, so media queued by MainActivity for this channel is sent after the service
        // listener is in place.
        consumePendingMedia();

        Analytics.logScreen(getActivity(), "Channel screen", TAG);
    }

    /**
     * Assumes the host is a MainActivity. The cast fails for any other activity.
     */
    private void consumePendingMedia() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Media handed over by MainActivity is sent only when it was queued for this channel.
        // getMediaObjects hands the list over once, and the open room id is reset afterward, so it
        // is sent at most once.
        if (channelId.equals(mainActivity.getOpenRoomId())) {
            ArrayList<MediaObject> mediaObjects = mainActivity.getMediaObjects();
            if (mediaObjects != null && mediaObjects.size() != 0) {
                sendMediaObjects(mediaObjects);
            }
            mainActivity.setOpenRoomId("");
        }
    }

    private void initChatRoomListener() {
        if (chatRoomListener == null) {
            // Reacts only to TOTAL_SUBSCRIBERS changes of the room already shown. It copies the
            // new total into channelRoom and recomputes the subtitle with the role read on the
            // notifying thread.
            chatRoomListener = object -> {
                if (channelRoom != null && object.hasChange("TOTAL_SUBSCRIBERS")) {
                    DBChannelChatRoom room = (DBChannelChatRoom) object;
                    String roomId = channelRoom.getChannelId();
                    if (room.getChannelId().equals(roomId)) {
                        channelRoom.setTotalSubscribers(room.getTotalSubscribers());
                        updateSubscriberCount(
                                ElvavoCCC.getChannelMemberRole(new ManagedObjectContext(), roomId, currentUserId),
                                room.getTotalSubscribers());
                    }
                }
            };
        }
    }

    /**
     * Waits 250 ms before showing the wait dialog, so a fast lookup shows none.
     * dismissLoadingDialog removes this runnable if the lookup finishes first.
     */
    private void showLoadingDialogDelayed() {
        delayHandler.postDelayed(() -> {
            if (initTask != null && initTask.isRunning() && isVisible()) {
                showLoadingDialog(getContext());
            }
        }, 250L);
    }

    /**
     * On reconnect an open edit becomes usable again. An edit that could not be sent is resent
     * with its stored body, and posts around the visible range are reloaded.
     */
    @Override
    public void onConnected(IElvavoConnect connect) {
        if (editPostMode.isActive()) {
            inputBar.showAcceptContent();
            if (editPostMode.isShouldResend()) {
                updateEditedPost(editPostMode.getPost().getPostKeyValue(), editPostMode.getNewBody());
            }
        }
        postProvider.loadAroundVisible(postRecyclerView);
    }

    @Override
    public void onConnectionLost() {
        if (editPostMode.isActive()) {
            // While offline, an open edit shows the loading state instead of accepting input.
            inputBar.showLoading();
        }
    }

    /**
     * Undoes onResume in reverse: stops audio, clears the pending channel id, removes the room
     * listener, forgets the channel and broadcasts leave. It also cancels any recording and saves
     * the draft.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.info(TAG, "onPause");
        AUDIO_PLAYER.stop();
        ElvavoCCC.setPendingChannelId((String) null);
        ManagedObjectContext.removeListener(chatRoomListener);
        leaveChannel();
        final Intent intentLeave = new Intent("com.elvavo.elvavo.main.broadcast.channel.leave");
        intentLeave.putExtra("com.elvavo.elvavo.broadcast.room.id", channelId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentLeave);
        unregisterServiceListener();

        if (inputBar != null) {
            inputBar.cancelRecording();
        }

        UiUtils.hideKeyboardForActivity(getActivity());
        // The text is saved with non-breaking spaces trimmed. An empty box therefore stores an
        // empty draft, which loadDraft ignores.
        composerPrefs.edit().putString(getDraftKey(), StringUtil.trimNonBreakingSpaces(inputEditText.getText().toString())).apply();
    }

    @Override
    public void onStart() {
        super.onStart();
        scrollToButtonHandler.attach();
    }

    /**
     * A creator may delete any post; an admin only their own. For example, an admin viewing
     * another admin's post gets false. Any other role, or a still-null role, gets false.
     */
    @Override
    public boolean canDelete(PostData post) {
        return userRole == ElvavoChatMember.Role.Admin && currentUserId.equals(post.getSenderId()) ||
                userRole == ElvavoChatMember.Role.Creator;
    }

    /**
     * Only image, video and normal posts can be edited. A creator may edit any of them; an admin
     * only their own and only before getEditableUntil. For an admin, a post editable until 10:05
     * can be edited at 10:04 but not at 10:05.
     */
    @Override
    public boolean canEdit(PostData post) {
        long currentTimeMS = System.currentTimeMillis();
        IM800Message.MessageContentType type = post.getContentType();
        switch (type) {
            case image:
            case video:
            case normal:
                return userRole == ElvavoChatMember.Role.Admin && currentUserId.equals(post.getSenderId()) && currentTimeMS < post.getEditableUntil() ||
                        userRole == ElvavoChatMember.Role.Creator;
            default:
                return false;
        }
    }

    /**
     * Any earlier dialog is dismissed first and the delayed show is cancelled, so at most one wait
     * dialog is on screen. It can be cancelled by the user.
     */
    public void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        loadingDialog = ElvavoDialogFactory.createProgressDialog(context);
        if (loadingDialog != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setMessageResId(R.string.PLEASE_WAIT);
            loadingDialog.showDialog();
        }
    }

    /**
     * Clears all pending delayHandler work, including a scheduled showLoadingDialogDelayed, before
     * dismissing the dialog.
     */
    public void dismissLoadingDialog() {
        delayHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    final void leaveChannel() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            // Skipped when the activity is gone or finishing.
            forgetChannel();
        }
    }

    /**
     * The room's local row (unless subscribed) and its system messages are removed on a
     * background thread, and room observers are notified.
     */
    private void forgetChannel() {
        ElvavoServiceExecutor.submit(() -> {
            ElvavoCCC.deleteChannelChatRoomLocally(channelId);
            ElvavoCCC.clearChannelSystemMessages(channelId);
            LoadObjectsPublisher.getInstance().notifyChanged(LoadObjectType.ROOM);
        });
    }

    /**
     * Adds at most one listener. Before adding, it queues 1060 when connected, which makes an
     * unsubscribed room fetch recent posts, and 1070 when not. With no connect object no listener
     * is added, so the next onResume tries again.
     */
    private void registerServiceListener() {
        if (serviceListener == null) {
            if (!isConnected2()) {
                uiHandler.sendEmptyMessage(1070);
            } else {
                uiHandler.sendEmptyMessage(1060);
            }
            IElvavoConnect elvavoConnect = getConnect2();
            if (elvavoConnect != null) {
                serviceListener = new ChannelChatRoomFragment$ElvavoServiceListener(this);
                elvavoConnect.addServiceListener(serviceListener);
            }
        }
    }

    /**
     * The field is cleared only when a connect object exists to remove the listener from.
     */
    private void unregisterServiceListener() {
        if (serviceListener != null) {
            IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
            if (elvavoConnect != null) {
                elvavoConnect.removeServiceListener(serviceListener);
                serviceListener = null;
            }
        }
    }

    /**
     * Refused while a call is active. The asset player is created on first use and draws into the
     * full-screen dynamic layer.
     */
    public void showAnimation(final String filePath) {
        if(CallUtils.restrictIfCallActive(getActivity())) {
            return;
        }
        if (assetPlayer == null) {
            assetPlayer = new AssetPlayer(getActivity());
        }
        assetPlayer.playAnimation(dynamicLayer, filePath);
    }

    /**
     * Plays a voice sticker for a post. The post key and audioListener let player events update
     * that post's state and row.
     */
    public void playPostAudio(final String assetId, final PostData post) {
        if(CallUtils.restrictIfCallActive(getActivity())) {
            return;
        }
        if (assetPlayer == null) {
            assetPlayer = new AssetPlayer(getActivity());
        }
        assetPlayer.playVoiceSticker(assetId, post.getPostKeyValue(), audioListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registration in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(permissionReceiver);
        Log.info(TAG, "onStop");
        scrollToButtonHandler.detach();
    }

    /**
     * Releases everything tied to the view: listeners, provider, loaders, image tasks, the timer,
     * downloads, dialogs, the asset player, the input bar, the scroll handler, action modes and
     * the YouTube receiver. The download handler itself is released only when no download is in
     * progress.
     */
    @Override
    public void onDestroyView() {
        Log.info(TAG, "onDestroyView");
        if (channelRoomListener != null) {
            ChannelChatRoomManager.getInstance().removeListener(channelRoomListener);
        }
        ChatRoomMediaUploadManager.getInstance().removeGlobalListener(uploadProgressListener);
        disposeEventBus();
        if (postProvider != null) {
            postProvider.removeLoadCallback(postAdapter);
            postProvider.release();
        }
        if (systemMessageLoader != null) {
            systemMessageLoader.removeCallback(systemMessageAdapter);
        }
        imageLoadManager.cancelAll();
        videoThumbLoadManager.cancelAll();

        if (displayTimeTask != null) {
            displayTimeTask.cancel();
            displayTimeTask = null;
        }
        MediaFileDownloadHandler.getInstance().removeListener(this);
        if (!MediaFileDownloadHandler.getInstance().isDownloading()) {
            MediaFileDownloadHandler.getInstance().release();
        }
        dismissLoadingDialog();
        initTask = null;

        if (assetPlayer != null) {
            assetPlayer.release();
            assetPlayer = null;
        }
        taskExecutor.cancelAll();
        progressDialog.dismiss();
        inputBar.destroy();
        inputBar = null;
        if (scrollToButtonHandler != null) {
            scrollToButtonHandler.release();
            scrollToButtonHandler = null;
        }

        multiselectMode.finishActionMode();
        multiselectMode.clearReferences();
        editPostMode.finishActionMode();
        editPostMode.clearReferences();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(youtubeReceiver);

        ((MainActivity) getActivity()).getNavigationManager().removeFragmentProcessor(this);

        if (postIdSubject != null) {
            // Completing the subject ends the buffered subscription cleanly after the disposables
            // were already cleared.
            postIdSubject.onComplete();
        }
        super.onDestroyView();

        // Called after super.onDestroyView. The database query is queued on the service executor
        // and does not touch the view.
        restoreFailedDeletes();
    }

    // Clears the removedLocally flag of posts whose deletion never reached the server.
    public void restoreFailedDeletes() {
        if (channelId == null) {
            Log.info(TAG, "Cannot unmark failed to delete posts, mChannelId is null!");
            return;
        }
        // Selects posts of this channel that the server has, that are hidden locally, whose last
        // action is not DELETE and whose status is OUTGOING_SERVER_RECEIVED. Each gets
        // removedLocally cleared, and one save commits all of them.
        ElvavoServiceExecutor.submit(() -> {
            // Apostrophes are doubled to stay inside the SQL string literal. For example, a
            // channel id a'b becomes 'a''b'.
            String whereClause = "channelId = '" + channelId.replace("'", "''") + "' AND " +
                    "serverId IS NOT NULL AND " +
                    "removedLocally = 1 AND " +
                    "lastAction != '" + ChannelPostActionType.DELETE.getLiteral() + "' AND " +
                    "status = '" + IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED.name() + "'";
            ManagedObjectContext context = new ManagedObjectContext();
            for (Object item : context.query(ElvavoTable.ChannelPost, whereClause, null)) {
                DBChannelPost post = (DBChannelPost) item;
                post.setRemovedLocally(false);
            }
            context.save();
        });
    }

    // Open Channel infoPage / settings
    private void openChannelSettings() {
        // Needs a live MainActivity. With none it logs and returns.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            Log.error(TAG, "MainActivity has been released!!!");
            return;
        }

        FragmentNavigationManager navigationManager = mainActivity.getNavigationManager();
        // Fragments are tagged by channel id, so a second tap does not stack another settings page
        // for the same channel.
        if (navigationManager.hasFragment(FragmentInfo.CHANNEL_SETTINGS, channelId)) {
            // Channel settings are already attached
            return;
        }

        // The arguments processor gives the settings fragment this channel id. The completion
        // callback does nothing.
        navigationManager.beginTransaction()
                .add(FragmentInfo.CHANNEL_SETTINGS)
                .setTag(channelId)
                .setFragmentProcessor(new ChannelChatRoomFragment$ChannelIdArgumentsProcessor(this))
                .withCallback(new FragmentTransactionCompleteCallback() {
                    @Override
                    public void onStart(Fragment fragment, FragmentInfo fragmentInfo) {
                    }

                    @Override
                    public void onComplete(final Fragment fragment, FragmentInfo fragmentInfo) {
                    }
                })
                .commit();
    }

    /**
     * Init success. It clears the task and dialog, stores the room and, if the screen is still
     * showing, sets up the adapter, system messages, header, membership and download progress. A
     * deleted room shows the removal dialog; an unsubscribed one fetches recent posts.
     */
    @Override
    public void onChannelChatRoomRetrieved(DBChannelChatRoom chatRoom) {
        initTask = null;
        dismissLoadingDialog();
        Activity activity = getActivity();
        channelRoom = chatRoom;
        channelName = channelRoom.getChannelName();

        // Setup needs an attached, visible, unfinished screen. Otherwise only the room and name
        // fields are kept.
        if (activity != null && isVisible() && !activity.isFinishing()) {
            boolean isDeleted = channelRoom.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Deleted;
            currentUserId = ElvavoDatabase$User.currentUser.getString();
            postAdapter.setChatRoom(chatRoom);
            // The loader is created once per fragment. When the channel is deleted, it does not listen
            // for new system messages.
            if (systemMessageLoader == null) {
                systemMessageLoader = new ChannelSystemMessageLoader(channelRoom.getChannelId());
                systemMessageLoader.setListening(!isDeleted);
            }
            // The adapter is pointed at the loader and the database is read each time. This also
            // happens when the loader already existed from an earlier retrieval.
            systemMessageAdapter.setLoader(systemMessageLoader);
            systemMessageLoader.loadFromDatabase();

            refreshChannelHeader();
            refreshSubscriberCount();
            if (channelRoomListener == null) {
                channelRoomListener = new ChannelChatRoomFragment$MyChannelChatRoomListener(this, channelRoom.getChannelId());
            }
            // The listener object is reused, but it is added again on each successful retrieval.
            ChannelChatRoomManager.getInstance().addListener(channelRoomListener);

            restoreDownloadProgress();
            if (isDeleted) {
                showChannelRemovedDialog();
            } else if (channelRoom.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Unsubscribed) {
                ElvavoCCC.retrieveRecentChannelPosts(channelRoom.getChannelId());
            }
        } else if (!TextUtils.equals(channelId, ElvavoCCC.getPendingChannelId())) {
            // The server's answer stored the room after the user had left it (and leaving found
            // none to forget): forgotten now, as leaving forgets it.
            forgetChannel();
        }
    }

    /**
     * Init failure. Nothing happens once the fragment is detached. The message reads 'channel does
     * not exist' when the network is up and 'connection required' when it is down, and closing the
     * dialog returns to the chats list.
     */
    @Override
    public void onRetrieveError(String error) {
        FragmentActivity activity = getActivity();

        if (activity == null || !isAdded()) {
            Log.info(TAG, "This fragment has been released.");
            return;
        }
        initTask = null;
        dismissLoadingDialog();

        int messageResId = ElvavoNetworkUtil.isNetworkConnected() ?
                R.string.channel_not_exist : R.string.CONNECTION_REQUIRED_MESSAGE;

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().
                buildFromResIdsWithListener(activity, R.string.ERROR, messageResId, (dialog, which) -> dialog.cancel());
        if (builder != null) {
            // Both the button (through cancel) and a back press or outside tap lead to
            // returnToRoomList.
            builder.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> returnToRoomList());
            builder.setCancelable(true);
            builder.show();
        } else {
            Log.error(TAG, "Failed to create AlertDialog.Builder!");
        }
    }

    /**
     * The room was not found. As with a retrieval error, the dialog leads back to the chats list
     * however it is closed.
     */
    @Override
    public void onChannelChatRoomNotFound(String error) {
        FragmentActivity activity = getActivity();

        if (activity == null || !isAdded()) {
            Log.info(TAG, "This fragment has been released.");
            return;
        }
        initTask = null;
        dismissLoadingDialog();

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);
        if (builder != null) {
            builder.setTitle(R.string.ERROR);
            builder.setMessage(R.string.channel_chatroom_not_existed);
            builder.setPositiveButton(R.string.ALERT_POPUP_OK, (dialog, which) -> dialog.cancel());
            builder.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> returnToRoomList());
            builder.setCancelable(true);
            builder.show();
        } else {
            Log.error(TAG, "Failed to create AlertDialog.Builder!");
        }
    }

    /**
     * Shown only for users other than the room owner. The owner deleted it themselves, so only a
     * log line is written.
     */
    private void showChannelRemovedDialog()
    {
        if (channelRoom == null || deletedDialogShown.get()) {
            return;
        }
        // The flag is set before the attachment check, so a fragment that is already detached also
        // gives up its chance to show the dialog.
        deletedDialogShown.set(true);
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded())
        {
            Log.info(TAG, "This fragment has been released.");
            return;
        }
        if (!currentUserId.equals(channelRoom.getOwner())) {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);
            if (builder != null) {
                builder.setTitle(R.string.ERROR);
                builder.setMessage(R.string.channel_not_exist);
                builder.setPositiveButton(R.string.channel_remove_from_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing from the list deletes the room's row before navigating away.
                        // Cancelling navigates without deleting.
                        DBChannelChatRoom.deleteByChannelId(channelId);
                        returnToRoomList();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        returnToRoomList();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            } else {
                Log.error(TAG, "Failed to create AlertDialog.Builder!");
            }
        } else {
            Log.info(TAG, "Channel deleted by current user, no need display dialog.");
        }
    }

    /**
     * Goes back to the chats page. If it is not on the stack, or popping to it fails, the current
     * content is replaced with it. Nothing happens when the activity is gone or finishing.
     */
    final void returnToRoomList() {
        Activity activity = getActivity();

        if (activity instanceof MainActivity && !activity.isFinishing()) {
            FragmentNavigationManager navigationManager = ((MainActivity) activity).getNavigationManager();
            if (!navigationManager.hasFragment(FragmentInfo.CHATS) || !navigationManager.popBackStackTo(FragmentInfo.CHATS)) {
                navigationManager.beginTransaction().replace(FragmentInfo.CHATS).commit();
            }
        }
    }

    /**
     * Sets the title, starts the subtitle refresh in the background and puts the verified badge at
     * the right end of the title, or removes it.
     */
    public void refreshChannelHeader() {
        if (channelRoom != null) {
            updateChannelTitle();
            setSubscriberSubtitle(channelRoom.getChannelId(), channelRoom.getChannelName());

            if (channelRoom.isVerified()) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_channel_verified, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    public void updateChannelTitle() {
        if (channelRoom != null) {
            titleText.setText(channelRoom.getChannelName());
        }
    }

    /**
     * Members see totals of 1000 or more in short form, while admins and creators see the exact
     * figure. For example, 1500 subscribers reads 1.5K to a member and 1500 to an admin. The short
     * form always uses the plural form for 1000.
     */
    private void updateSubscriberCount(ElvavoChatMember.Role role, final long subscribers) {
        if (!isAdded()) {
            return;
        }

        final Resources res = getResources();
        String subscribersQuantity;

        if (subscribers >= 1000 && ElvavoChatMember.Role.Admin != role && ElvavoChatMember.Role.Creator != role) {
            subscribersQuantity = res
                    .getQuantityString(R.plurals.channel_subscriber_count, 1000, formatCount(subscribers, 0));
        } else {
            subscribersQuantity = res
                    .getQuantityString(R.plurals.channel_subscriber_count, (int) subscribers,
                            String.valueOf(subscribers));
        }

        final String finalChannelSubTag = subscribersQuantity;

        // The text is set on the main thread, so this method may be called from a background
        // thread, as setSubscriberSubtitle does. A count read before the room's count changed is
        // not shown.
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (isVisible() && subscribers == channelRoom.getTotalSubscribers()) {
                subtitleText.setText(finalChannelSubTag);
            }
        });
    }

    // Shortens a count to one decimal with a K/M/B suffix, e.g. 1234 -> "1.2K"
    private String formatCount(double n, int iteration) {
        // Integer division drops the last two digits, so the result is truncated, not rounded:
        // 1999 gives 1.9. For 1234567 the first pass gives 1234.5, which is at least 1000, so it
        // recurses with iteration 1 and gives 1.2M.
        double d = ((long) n / 100) / 10.0;
        if (iteration > SIZE_SUFFIXES.length) {
            Log.error(TAG, "Impossible to format number bigger that Billion " + n);
            return String.valueOf(d) + SIZE_SUFFIXES[SIZE_SUFFIXES.length - 1];
        }
        return d < 1000 ? String.valueOf(d) + SIZE_SUFFIXES[iteration] : formatCount(d, iteration + 1);
    }

    /**
     * Reads the member role on a background thread, then formats from a snapshot of channelRoom.
     * The channelName parameter is not read here.
     */
    public void setSubscriberSubtitle(final String channelId, final String channelName) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ElvavoChatMember.Role role =
                        ElvavoCCC.getChannelMemberRole(new ManagedObjectContext(), channelId, currentUserId);
                DBChannelChatRoom room = channelRoom;
                if (room != null) {
                    updateSubscriberCount(role, room.getTotalSubscribers());
                }
            }
        });
    }

    public void loadAvatar(String avatarUrl, String assetUrl, String assetType) {
        ImageManager.getInstance().loadAvatarTriple(avatarView, avatarUrl, assetUrl, assetType);
    }

    /**
     * Reads the role in the background, then updates buttons and subtitle on the main thread if
     * the screen is still visible. The room snapshot is taken before the work is queued.
     */
    public void refreshSubscriberCount() {
        final DBChannelChatRoom room = channelRoom;
        if (room == null) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ElvavoChatMember.Role role = ElvavoCCC.getChannelMemberRole(new ManagedObjectContext(),
                        room.getChannelId(), currentUserId);
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (isVisible()) {
                        updateMembership(role, room.getSubscribeStatus());
                    }
                });
            }
        });
    }

    /**
     * Subscribed creators and admins get the post panel. Subscribed members get a mute button
     * labelled from the current mute mode. Unsubscribed users get the subscribe button, and a
     * deleted room shows none of the three. The role is stored for canDelete and canEdit.
     */
    public void updateMembership(ElvavoChatMember.Role role, ElvavoCCC$SubscribeStatus subscribeStatus) {
        this.userRole = role;

        if (subscribeStatus == ElvavoCCC$SubscribeStatus.Subscribed) {
            subscribeButton.setVisibility(View.GONE);

            switch (role) {
                case Creator:
                    createPostPanel.setVisibility(View.VISIBLE);
                    muteButton.setVisibility(View.GONE);
                    break;
                case Admin:
                    createPostPanel.setVisibility(View.VISIBLE);
                    muteButton.setVisibility(View.GONE);

                    break;
                default:
                    muteButton.setText(channelRoom.isMuteMode() ? R.string.channel_unmute : R.string.channel_mute);
                    muteButton.setVisibility(View.VISIBLE);
                    createPostPanel.setVisibility(View.GONE);

                    break;
            }

        } else if (subscribeStatus == ElvavoCCC$SubscribeStatus.Unsubscribed) {
            subscribeButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
            createPostPanel.setVisibility(View.GONE);
        } else if (subscribeStatus == ElvavoCCC$SubscribeStatus.Deleted) {
            subscribeButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
            createPostPanel.setVisibility(View.GONE);
        }
        // Reads channelRoom directly, so this is only called after the room has been retrieved.
        updateSubscriberCount(role, channelRoom.getTotalSubscribers());
    }

    /**
     * Deletion is sent through ChannelPostManager. Results arrive later on another thread. Only
     * errors other than NO_ERROR and ITEM_NOT_FOUND raise a dialog, and only while the screen is
     * visible.
     */
    private void deletePosts(List<String> ids, String channelId) {
        ChannelPostManager.getInstance().deletePosts(channelId, ids, new ElvavoCCC$DeletePostResponseCallBack() {
            @Override
            public void onDeletePostSuccess() {
                Log.info(TAG, "Post deletion successful");
            }

            @Override
            public void onDeletePostResult(List<String> postKeys, ElvavoError error, String description) {
                // Success and not-found leave the list as it is; any other failure is shown.
                if (error == ElvavoError.NO_ERROR || error == ElvavoError.ITEM_NOT_FOUND) {
                    return;
                }
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(), R.string.ERROR,
                                    R.string.general_fail_error_message).create().show();
                        }
                    }
                });
            }
        });
        // The multiselect mode closes right after the request is sent, without waiting for the
        // server's answer.
        if (multiselectMode.isActive()) {
            multiselectMode.finishActionMode();
        }
    }

    /**
     * Shows the confirmation dialog with the number of selected posts. An empty selection or a
     * missing context shows nothing, and only the positive button deletes.
     */
    void confirmDeletePosts(String channelId, List<String> postIds) {
        Context context = getContext();

        if (context == null || postIds.isEmpty()) {
            return;
        }
        ElvavoDialogFactory.showDeletePostsDialog(context, postIds.size(), (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deletePosts(postIds, this.channelId);
            }
        });
    }

    /**
     * Copies downloads already running in the manager into the rows. It needs both the manager and
     * the room, and runs once per fragment.
     */
    private void restoreDownloadProgress() {
        MediaFileDownloadManager downloadManager = MediaFileDownloadHandler.getInstance().getManager();
        if (downloadManager != null && channelRoom != null && !downloadRestored) {
            downloadRestored = true;
            updateDownloadProgress(downloadManager.getDownloads());
        }
    }

    @Override
    public void onDownloadComplete(Uri uri, String postKey, long fileSize) {
        if (postAdapter != null) {
            PostData post = postAdapter.findPostById(postKey);
            if (post != null) {
                IM800Message.MessageContentType type = post.getContentType();
                if (type != null) {
                    switch (type) {
                        case image:
                        case video:
                        case audio:
                        case ephemeral:
                        case itunes:
                        case voice_sticker:
                        case file:
                        case zalnomex:
                            post.setLocalPath(FileProvider.toRelativePath(uri));
                            if (type == IM800Message.MessageContentType.itunes) {
                                itemCallback.onMusicStart(post, getPostState(postKey));
                            }
                            break;
                        default:
                            break;
                    }
                }
                // 3: download complete
                updateTransferState(postKey, 3, 1.0F, fileSize);
            }
        }
    }

    @Override
    public void onDownloadFailed(String postKey) {
        // 4: download failed
        updateTransferState(postKey, 4, -1.0F, 0L);
    }

    @Override
    public void onProgressChanged(DownloadProgressMap progressMap) {
        updateDownloadProgress(progressMap);
    }

    @Override
    public void onActionModeStarted(int actionModeType) {
        // Each action mode wraps the window callback so the back key can be intercepted while the
        // mode is active.
        configureWindowCallback(actionModeType);
    }

    @Override
    public void onActionModeFinished(int actionModeType) {
        if (actionModeType == editPostMode.getActionModeType()) {
            // Finishing the edit mode resets the whole composer; other modes only refresh the
            // list.
            resetInputAfterSend();
        } else {
            postAdapter.notifyDataSetChanged();
        }
    }

    private void configureWindowCallback(int actionModeType) {
        final Window window = getActivity().getWindow();

        // Wraps the current window callback. On back-key release during an active edit mode of
        // this type, the share panel is hidden. The key is consumed only if the panel was actually
        // visible.
        windowCallback = new WindowCallbackDelegate(window.getCallback(), event -> {
            if (editPostMode != null && isAdded()) {
                if (editPostMode.isActive() && editPostMode.getActionModeType() == actionModeType
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return hideSharePanel();
                }
                return false;
            }
            return false;
        });
        window.setCallback(windowCallback);
    }

    private void restoreWindowCallback() {
        if (windowCallback == null) {
            return;
        }
        // Puts back the callback that was wrapped, if any. Without this the wrapper would outlive
        // the edit mode.
        Window.Callback actualCallback = windowCallback.getCallback();
        if (actualCallback != null) {
            getActivity().getWindow().setCallback(actualCallback);
        }
    }

    private void updateDownloadProgress(DownloadProgressMap progressMap) {
        for (Map.Entry<String, DownloadProgress> progressEntry : progressMap.getEntries().entrySet()) {
            if (progressEntry != null && progressEntry.getValue() != null) {
                String remoteUrl = progressEntry.getKey();
                DownloadProgress progress = progressEntry.getValue();
                // Progress is the fraction downloaded. 512 of 2048 bytes gives 0.25, and an
                // unknown total of 0 gives 0.
                float total = progress.getTotal();
                long bytesDownloaded = progress.getDownloaded();
                // 2: downloading
                updateTransferState(remoteUrl, 2, total > 0.0F ? bytesDownloaded / total : 0.0F, bytesDownloaded);
            }
        }
    }

    /**
     * Finds the adapter row, lazily creates its state, sets the state and notifies that row alone.
     * Non-positive progress or byte counts keep the earlier values, so a failure with -1 and 0
     * still shows the last known progress. Keys with no row are only logged.
     */
    public void updateTransferState(String postKey, int state, float progress, long bytes) {
        int index = positionOfPostId(postKey);
        if (index > -1) {
            ChannelChatRoomFragment$ChannelPostDataState postState;
            postState = getPostState(postKey);
            postState.setUploadDownloadState(state);
            if (progress > 0f) {
                postState.setUploadDownloadProgress(progress);
            }
            if (bytes > 0) {
                postState.setProgressInBytes(bytes);
            }
            notifyPostStateChanged(index, postState);
        } else {
            Log.info(TAG, "unexpected, can not found corresponding item position.");
        }
    }

    /**
     * Runs on the main thread through uiHandler. Each case updates channelRoom and the affected
     * parts of the header or buttons, and most ignore events that arrive before the room is known.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: {
                // channel name updated
                if (channelRoom != null) {
                    // A null payload becomes an empty name rather than null.
                    final String value = msg.obj != null ? (String) msg.obj : "";
                    Log.warn(TAG, "MSG_UPDATE_CHANNEL_NAME: value = " + value);
                    channelRoom.setChannelName(value);
                    titleText.setText(value);
                }
                break;
            }
            case 1010: {
                // channel description updated
                if (channelRoom != null) {
                    final String value = msg.obj != null ? (String) msg.obj : "";
                    channelRoom.setDescription(value);
                }
                break;
            }
            case 1020: {
                // channel avatar updated
                if (channelRoom != null) {
                    loadAvatar(msg.obj != null ? (String) msg.obj : "", channelRoom.getChannelName(), channelId);
                }
                break;
            }
            case 1030: {
                // subscribe status changed
                if (channelRoom != null && msg.obj != null) {
                    // A deleted room shows the removal dialog; any other status refreshes the
                    // buttons and subtitle.
                    ElvavoCCC$SubscribeStatus value = (ElvavoCCC$SubscribeStatus) msg.obj;
                    boolean isDeleted = value == ElvavoCCC$SubscribeStatus.Deleted;
                    channelRoom.setSubscribeStatus(value);

                    if (isDeleted) {
                        showChannelRemovedDialog();
                    } else {
                        refreshSubscriberCount();
                    }
                }
                break;
            }
            case 1040: {
                // admin assigned
                if (channelRoom != null) {
                    final String value = msg.obj != null ? (String) msg.obj : "";
                    // Only an admin assignment naming the current user changes what this user can
                    // see.
                    if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(value)) {
                        refreshSubscriberCount();
                    }
                }
                break;
            }
            case 1050: {
                // mute mode changed
                if (channelRoom != null && msg.obj != null) {
                    final boolean value = (Boolean) msg.obj;
                    channelRoom.setMuteMode(value);
                    refreshSubscriberCount();
                    updateChannelTitle();
                }
                break;
            }
            case 1060: {
                // connected
                if (channelRoom != null && channelRoom.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Unsubscribed) {
                    ElvavoCCC.retrieveRecentChannelPosts(channelRoom.getChannelId());
                }
                break;
            }
            case 1210: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Tab views are built in the background by BuildShareTabsTask and attached
                    // here, unless the activity is gone or finishing.
                    setupSharePanelTabs((List<TabObjectBase>) msg.obj);
                }
                break;
            }
            case 1220: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    updateShareTabs((List<TabObjectBase>) msg.obj);
                }
                break;
            }
            case 1230: {
                // verified state changed
                if (channelRoom != null && msg.obj != null) {
                    channelRoom.setVerified(((Boolean) msg.obj).booleanValue());
                    refreshChannelHeader();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_bottom_subscribe_button:
                subscribeChannel();
                break;

            case R.id.channel_mute_button:
                progressDialog.showDialog();
                // Shows the progress dialog and asks for the opposite of the current mute mode.
                // SetMuteCallback handles the result.
                executeTask(new SetMuteTask(channelId, !channelRoom.isMuteMode(), new ChannelChatRoomFragment$SetMuteCallback(this)));
                break;

            case R.id.channel_toolbar:
                openChannelSettings();
                break;
        }
    }

    /**
     * Shows a wait dialog, then subscribes. On success only the dialog closes; a visible screen
     * also shows an error text on failure. Button changes come from the later status event.
     */
    private void subscribeChannel() {
        ElvavoProgressDialog progressDialog = ElvavoDialogFactory.getInstance().createProgressDialog(getActivity());
        progressDialog.setMessageResId(R.string.PLEASE_WAIT);
        progressDialog.showDialog();

        ElvavoCCC.subscribeChannel(channelRoom.getChannelId(), new ElvavoChatRoom$Callback() {
            @Override
            public void onSuccess() {
                ElvavoServiceExecutor.postToMainThread(() -> {
                    progressDialog.dismiss();
                });
            }

            @Override
            public void onError(ElvavoError elvavoError, String message) {
                ElvavoServiceExecutor.postToMainThread(() -> {
                    progressDialog.dismiss();
                    Log.warn(TAG, "Channel subscription error " + elvavoError);
                    if (isVisible()) {
                        ElvavoDialogFactory.getInstance().buildFromTexts(getActivity(), null,
                                getString(R.string.channel_fail_to_subscribe)).show();
                    }
                });
            }
        });
    }

    private void executeTask(Task task) {
        taskExecutor.execute(task);
    }

    /**
     * Adds the key to the two-second buffer; the post is not tracked straight away.
     */
    @Override
    public void trackPost(String postKey) {
        postIdSubject.onNext(postKey);
    }

    /**
     * Swaps in a provider anchored at localId and releases the old one. The adapter is pointed at
     * the new provider before the new one starts loading into it.
     */
    public void switchPostProvider(String channelId, String localId) {
        if (postProvider != null) {
            postProvider.removeLoadCallback(postAdapter);
            postProvider.release();
        }
        postProvider = new PostProvider(channelId, new PostId(localId));
        postAdapter.setPostProvider(postProvider);

        postProvider.start(true, postAdapter);
    }

    /**
     * Returns the list built in onViewCreated, or null before that.
     */
    @Override
    public List<SlidrAwareScrollable> w() {
        return scrollables;
    }

    /**
     * Refreshes rows so selections show again. In edit mode it restores the input bar to edit
     * state with the stored body and puts the cursor at its end.
     */
    private void restoreInputState() {
        postAdapter.notifyDataSetChanged();

        if (editPostMode.isActive()) {
            inputBar.setEditMode();
            String newBody = editPostMode.getNewBody();
            inputEditText.setText(newBody);
            inputEditText.setSelection(newBody.length());
            updateInputBarVisibility();
        }
    }

    /**
     * Leaving this screen for another fragment closes open action modes but marks them for
     * restore. Coming back to this screen reopens the input state. Any fragment other than the
     * chats list also drops the new-posts label and forgets the channel.
     */
    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
        if (fragmentInfo == FragmentInfo.CHANNEL_CHAT_ROOM) {
            if (editPostMode.shouldRestore() || multiselectMode.shouldRestore()) {
                restoreInputState();
            }
        } else {
            if (editPostMode.isActive()) {
                editPostMode.markForRestore();
                editPostMode.finishActionMode();
            }
            if (multiselectMode.isActive()) {
                multiselectMode.markForRestore();
                multiselectMode.finishActionMode();
            }
        }
        if (fragmentInfo != FragmentInfo.CHATS) {
            postAdapter.removeNewPostsLabel();
            // leave channel if opened profile pages.
            leaveChannel();
        }
    }

    /**
     * Shows loading and stores the body first, so onConnected can resend the same text if the
     * connection drops.
     */
    final void updateEditedPost(String postId, String newBody) {
        inputBar.showLoading();
        editPostMode.setNewBody(newBody);
        // The edit callback resets the input once the server has the edit, and keeps an edit made
        // offline for a resend.
        ChannelPostManager.getInstance().editPost(postId, newBody, new ChannelChatRoomFragment$EditPostCallback(this));
    }

    /**
     * The wrapped window callback is put back before the edit mode finishes. The box is cleared
     * and the bar returned to broadcast mode with send hidden, and the share panel and keyboard
     * are hidden.
     */
    final void resetInputAfterSend() {
        restoreWindowCallback();
        postAdapter.notifyDataSetChanged();
        editPostMode.finishActionMode();
        inputEditText.setText("");
        inputBar.setBroadcastMode();
        inputBar.setSendVisible(false);
        updateInputBarVisibility();
        if (sharePanelHost != null) {
            sharePanelHost.setVisibility(View.GONE);
        }
        setKeyboardVisible(Boolean.valueOf(false));
    }

    final boolean isPostListReady() {
        return postAdapter != null && postProvider != null;
    }

    boolean isCurrentChannel(final String gotChannel) {
        return channelRoom != null && gotChannel.equals(channelRoom.getChannelId());
    }

    /**
     * Loads the post view by local id in the background, then forwards it on the main thread. A
     * blank key or a missing post does nothing.
     */
    void shareChannelPost(final String postKey) {
        if (TextUtils.isEmpty(postKey)) {
            return;
        }
        ElvavoServiceExecutor.submit(() -> {
            final DBChannelPostView post = ElvavoCCC.getChannelPostViewByLocalId(new ManagedObjectContext(), postKey);
            ElvavoServiceExecutor.postToMainThread(() -> {
                if (post != null) {
                    RoomMessageAction.forwardChannelMessage(getActivity(), channelRoom.getChannelName(), new ChannelPostData(post));
                }
            });
        });
    }

    /**
     * Empty or null text is not put on the clipboard.
     */
    final void copyMessage(final String content) {
        if (!TextUtils.isEmpty(content)) {
            UiUtils.copyToClipboard(getResources().getText(R.string.simple_text),
                    content);
        } else {
            Log.debug(TAG, "copyMessage - Nothing was copied.");
        }
    }

    /**
     * The intent lets the player reopen MainActivity on this channel. The post key is both the
     * player id and the message id, and mode 0 is passed to callback.play.
     */
    void openChatRoomForPost(PostData data) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(
                "com.elvavo.elvavo.open_slide_menu",
                MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHANNEL
                        .ordinal());
        bundle.putString("com.elvavo.elvavo.open_room", channelId);
        intent.putExtras(bundle);
        RoomParameters params = new RoomParameters(data.getPostKeyValue(), intent, channelId, data.getPostKeyValue(), ElvavoChatType.CHANNEL, channelName);
        callback.play(0, params);
    }

    /**
     * Starts the download and marks the row as downloading. The zero progress and bytes leave any
     * stored values untouched.
     */
    void downloadPost(PostData data) {
        MediaFileDownloadHandler.getInstance().getManager().download(new MediaFileDownloadManager.ChannelPostDownloadAdapter(data));
        updateTransferState(data.getPostKeyValue(), 2, 0.0F, 0L);
    }

    /**
     * Creates and stores an empty state on first access, so callers always get an entry that lives
     * in postStates.
     */
    private ChannelChatRoomFragment$ChannelPostDataState getPostState(final String postId) {
        ChannelChatRoomFragment$ChannelPostDataState state = postStates.get(postId);
        if (state == null) {
            state = new ChannelChatRoomFragment$ChannelPostDataState();
            postStates.put(postId, state);
        }
        return postStates.get(postId);
    }

    /**
     * Same parameters as openChatRoomForPost but with no return intent, and mode 1. The state
     * argument is not used.
     */
    private void forwardPostToRoom(PostData data, ChannelChatRoomFragment$ChannelPostDataState state) {
        RoomParameters params = new RoomParameters(data.getPostKeyValue(), null, channelId, data.getPostKeyValue(), ElvavoChatType.CHANNEL, channelName);
        callback.play(1, params);
    }

    final int positionOfPostId(String postId) {
        return postAdapter != null ? postAdapter.positionOfPostId(postId) : -1;
    }

    /**
     * Runs only while visible. The payload lets the adapter rebind just the state part of the row
     * instead of the whole item.
     */
    void notifyPostStateChanged(final int index, final ChannelChatRoomFragment$ChannelPostDataState state) {
        if (isVisible()) {
            getActivity().runOnUiThread(() -> {
                ChannelPostAdapter$Payload payload = new ChannelPostAdapter$Payload(
                        ChannelPostAdapter$PayloadType.ACTION_UPDATE_POST_STATE, state);
                postAdapter.notifyItemChanged(index, payload);
            });
        }
    }

    LinearLayoutManager getLinearLayoutManager(RecyclerView recyclerView) {
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    private IElvavoConnect getConnect2() {
        return ApplicationClass.getInstance().getElvavoConnect();
    }

    /**
     * Any exception, such as a missing connect object, reads as not connected.
     */
    private boolean isConnected2() {
        boolean value = false;
        try {
            value = getConnect2().isConnected();
        } catch (Exception ignored) {
            // ignore
        }
        return value;
    }

    /**
     * Scrolls to the given position only when it is already on screen.
     */
    private void scrollToPositionIfVisible(RecyclerView recyclerView, final int position) {
        scrollToFirstVisible(recyclerView, new Integer[] { position });
    }

    /**
     * Among the given positions that are on screen, it scrolls to the lowest. With items 3 to 8
     * visible and positions {5, 2, 4}, 2 is skipped and 4 is chosen. Nothing happens while the
     * list is scrolling or before it has laid out.
     */
    void scrollToFirstVisible(RecyclerView recyclerView, Integer[] positions) {
        // Scroll only if not scrolling
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager lm = getLinearLayoutManager(recyclerView);
            if (lm == null) {
                return;
            }
            int firstVisibleItem = lm.findFirstVisibleItemPosition();
            int lastVisibleItem = lm.findLastVisibleItemPosition();

            if (firstVisibleItem == RecyclerView.NO_POSITION || lastVisibleItem == RecyclerView.NO_POSITION) {
                return;
            }
            int itemToScroll = -1;
            for (int position : positions) {
                if(position >= firstVisibleItem && position <= lastVisibleItem) {
                    if (itemToScroll == -1) {
                        itemToScroll = position;
                    } else {
                        itemToScroll = Math.min(itemToScroll, position);
                    }
                    if (itemToScroll == firstVisibleItem) {
                        break;// nothing can be lower than the first visible item
                    }
                }
            }
            if(itemToScroll >= 0) {
                lm.scrollToPosition(itemToScroll);
            }
        }
    }

    /**
     * Builds the input bar on the create-post panel and the share panel, then the text box,
     * emoticon controller, draft, attachments panel, YouTube receiver and share-media controller.
     * onViewCreated reads sharePanelHost as soon as this returns.
     */
    private void showCollapsedView(final View contentView) {
        MainActivity mainActivity = (MainActivity) getActivity();
        inputBar = new InputBarImpl.Builder(mainActivity)
                .withView(new InputBarView(mainActivity,
                        contentView.findViewById(R.id.create_channel_post_pannel),
                        new ChannelChatRoomFragment$InputTextWatcher(this))
                ).withListener(recordListener)
                .build();
        inputBar.setBroadcastMode();
        inputBar.setAttachmentVisible(true);
        inputBar.setSendVisible(false);
        inputBar.setPermissionRequestCode(106);

        sharePanelHost = (MultiTabHost) contentView
                .findViewById(R.id.shared_view_panel_tab_host);
        sharePanelHost.setBgColor(getResources().getColor(R.color.chatroom_share_panel_bg));
        // A visible share panel marks the emoji button selected. Hiding it also closes the
        // attachments panel.
        sharePanelHost.setOnVisibilityChanged(visibility -> {
            boolean visible = visibility == View.VISIBLE;
            inputBar.setEmojiSelected(visible);
            if (!visible && attachmentsPanel != null) {
                attachmentsPanel.close(getAttachButton());
            }
        });
        configureShareTabs(false);

        inputEditText = (ExEditText) contentView.findViewById(R.id.chat_edit_text);
        // Gaining focus on the visible text box deselects the emoji button and hides the share
        // panel, so the keyboard and panel are not shown together.
        inputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
                // The emoji button is not selected while the keyboard is up.
                if (hasFocus) {
                    inputBar.setEmojiSelected(false);
                }
                if (hasFocus) {
                    // When soft keyboard is up, hide the share panel
                    hideSharePanel();
                }
            }
        });

        emoticonInputController = new EmoticonInputController(inputEditText, this);
        // The draft is loaded right after the preferences are opened and the text box exists.
        composerPrefs = getActivity().getSharedPreferences("ChannelTextComposer", Context.MODE_PRIVATE);
        loadDraft();
        attachmentsPanel = (AttachmentsPanel) contentView.findViewById(R.id.attachments_panel);
        attachmentsPanel.setActionDelegate(attachmentsDelegate);
        youtubeReceiver.register(getContext(), getInputBarTag());
        shareMediaController = new ShareMediaController(this, this, this);
        LocalBroadcastManager.getInstance(getContext());
        // The screen width in dp times 1.5. A 1080 px wide screen at density 3 is 360 dp, giving
        // 540.
        shareTabWidthDp = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density * 1.5f);
    }

    /**
     * The share-media controller gets the first chance at every result. Request 3409 returns from
     * the file picker and 210 from the media preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (shareMediaController.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3409) {
                handleFileResult(data);
            } else if (requestCode == 210) {
                handleMediaPickResult(data, activity, resultCode, activity);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 210) {
            // A cancelled preview with origin 500 asks for camera permission again.
            if (pendingRequestCode == 500) {
                shareMediaController.requestCameraPermission();
            }
        }

        // Request code 211 opens the image-post activity from the saved video post and thumbnail,
        // whatever the result code.
        if (requestCode == 211) {
            activity.startActivity(ChannelImagePostActivity.createIntent(getActivity(), videoPostData, channelName, videoThumbnailData));
        }
    }

    /**
     * Shows the wait dialog while the picked file is prepared. PrepareFileShareListener takes the
     * result.
     */
    private void handleFileResult(Intent data) {
        Log.info("onFileResult...");
        showLoadingDialog(getActivity());
        ChatRoomUtil.shareFile(getContext(), FileUtil.getIntentUri(data), new ChannelChatRoomFragment$PrepareFileShareListener(this));
    }

    final void updateInputBarVisibility() {
        if (isConnected()) {
            inputBar.showAcceptContent();
        } else {
            inputBar.showLoading();
        }
    }

    /**
     * hide shared view panel if non-null and visible.
     *
     * @return true if already visible and then hidden successfully, and else return false.
     */
    final boolean hideSharePanel() {
        if (sharePanelHost != null
                && sharePanelHost.isTabHostVisible()) {
            sharePanelHost.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Hiding also clears focus from the text box, which keeps the focus listener from hiding the
     * share panel again.
     */
    public void setKeyboardVisible(Boolean enable) {
        if(inputEditText != null) {
            if (enable) {
                UiUtils.showKeyboard(getActivity(), inputEditText);
            } else {
                UiUtils.hideKeyboardForActivity(getActivity());
                inputEditText.clearFocus();
            }
        }
    }

    /**
     * Lets the user pick any openable content. The answer arrives in onActivityResult with 3409.
     */
    final void openFilePicker() {
        startActivityForResult(IntentManager
                .createGetContentIntent(IntentManager.Type.ANY)
                .addCategory(Intent.CATEGORY_OPENABLE), 3409);
    }

    /**
     * Class name plus channel id, so each channel room registers its YouTube receiver under its
     * own tag.
     */
    final String getInputBarTag() {
        return getClass().getName() + channelId;
    }

    @Deprecated
    final View getAttachButton() {
        View v = getView();
        return v != null ? v.findViewById(R.id.chat_attach_button) : null;
    }

    /**
     * Loads the share panel tabs in the background.
     * @param needToUpdate whether existing tabs are refreshed instead of set up for the first time
     */
    private void configureShareTabs(boolean needToUpdate) {
        // One tab for the store when it is enabled, plus each enabled share type. For example, the
        // store and three types give four.
        int enabledCount = (ConfigUtils.isStoreFragmentEnabled() ? 1 : 0) + ConfigUtils.countEnabledSharePanelTypes();

        // The tabs are delivered to the handler as 1220 when updating and 1210 on first setup.
        ElvavoServiceExecutor.submit(new ChannelChatRoomFragment$BuildShareTabsTask(this, enabledCount, needToUpdate));
    }

    /**
     * Replaces the tab contents and listener. Pressing the back button, when there is one, returns
     * the panel to the first level, and the earlier upper tab is then selected again.
     */
    private void updateShareTabs(List<TabObjectBase> shareTabs) {
        int upperTabPosition = sharePanelHost.getCurrentUpperTab();
        sharePanelHost.setupContent(shareTabs);
        sharePanelHost.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabSelected(TabObjectBase tabObject) {
                if (tabObject != null) {
                    focusedView = sharePanelHost;
                }
            }

            @Override
            public void onBackToFirst() {
            }
        });
        View backButton = sharePanelHost.getBackButton();
        if (backButton != null) {
            backButton.callOnClick();
            sharePanelHost.setCurrentTab(upperTabPosition);
        }
    }

    /**
     * First-time setup. A store tab is added only when the store is enabled. With exactly one
     * share type and no store, the upper tab row is collapsed.
     */
    private void setupSharePanelTabs(List<TabObjectBase> shareTabs) {
        sharePanelHost.setupContent(shareTabs);
        final int bgColor = getResources().getColor(R.color.chatroom_share_panel_bg);
        ResponsiveUiHelper.resizeBackButton(sharePanelHost.getBackButton());
        sharePanelHost.setStoreButtonClickListener(storeClickListener);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (ConfigUtils.isStoreFragmentEnabled()) {
            bottomTabView = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            bottomTabView.setBackgroundColor(0);
            ResponsiveUiHelper.resizeTabView(bottomTabView);

            bottomTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setKeyboardVisible(false);
                    focusedView = sharePanelHost;
                }
            });
            sharePanelHost.addViewToContainer(R.id.lower_tab_scroll_linear, bottomTabView, bgColor);
        }
        sharePanelHost.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabSelected(TabObjectBase tabObject) {
                if (tabObject != null) {
                    focusedView = sharePanelHost;
                }
            }

            @Override
            public void onBackToFirst() {
            }
        });
        sharePanelHost.setTabWidgetBgColor(bgColor);
        if (ConfigUtils.countEnabledSharePanelTypes() == 1 && !ConfigUtils.isStoreFragmentEnabled()) {
            sharePanelHost.collapseUpperTabs();
        }
    }

    /**
     * The indicator image is loaded straight from a file path.
     */
    final View createShareTabView(final String emojiId) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView = inflater.inflate(R.layout.custom_tab_widget_bottom, null);

        ResponsiveUiHelper.resizeTabView(tabView);

        ((ImageView) tabView.findViewById(R.id.tabIndicator)).setImageDrawable(Drawable.createFromPath(emojiId));
        tabView.findViewById(R.id.selector).setBackground(
                ContextCompat.getDrawable(getContext(),
                        R.drawable.tab_selected_under_line_blue_accent));

        return tabView;
    }

    /**
     * Unlisted panel types leave the resource id at 0.
     */
    View createShareTabIcon(SharePanelType panelType, int width) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_tab_widget_bottom, null);

        ResponsiveUiHelper.resizeTabViewToWidth(view, width);
        int resourceId = 0;
        switch (panelType) {
            case emoticon:
                resourceId = R.drawable.chat_smile_blue;
                break;
            case voice_sticker:
                resourceId = R.drawable.store_tab_audioeffect;
                break;
            case animation:
                resourceId = R.drawable.store_tab_animation;
                break;
            case sticker:
                resourceId = R.drawable.store_tab_sticker;
                break;
            case recent:
                resourceId = R.drawable.emoji_recent_active;
                break;
            default:
                break;
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.tabIndicator);
        if (getActivity() != null) {
            imageView.setImageDrawable(ImageUtils.createTabDrawable(getActivity(), resourceId));
        }
        view.findViewById(R.id.selector).setBackground(
                ContextCompat.getDrawable(getContext(),
                        R.drawable.tab_selected_under_line_blue_accent));

        return view;
    }

    /**
     * Emoticons go into the text box. Voice stickers, animations and stickers are sent or
     * previewed according to the action type, and other types are ignored.
     */
    @Override
    public void onItemClick(SharePanelType panelType, String assetId, String filePath, int width, SharePanelActionType type) {
        switch (panelType) {
            case emoticon:
                emoticonInputController.insertEmoticon(filePath, width, type);
                break;
            case voice_sticker:
                sendOrPlayAsset(panelType, AssetUtils.AssetType.VoiceSticker, assetId, filePath, width, type);
                break;
            case animation:
                sendOrPlayAsset(panelType, AssetUtils.AssetType.Animation, assetId, filePath, width, type);
                break;
            case sticker:
                sendOrPlayAsset(panelType, AssetUtils.AssetType.Sticker, assetId, filePath, width, type);
                break;
            default:
                break;
        }
    }

    /**
     * Sending builds an asset post for this channel. Playing is refused while a call is active.
     */
    private void sendOrPlayAsset(final SharePanelType panelType, final AssetUtils.AssetType assetType, final
    String assetId, final String filePath, final int width, final SharePanelActionType actionType) {
        switch (actionType) {
            case SendMessage:
                sendComposeData(new AssetComposeData(getChannelId(), panelType, assetId, filePath, width, actionType));
                break;
            case PlayAsset:
                if(CallUtils.restrictIfCallActive(getActivity())) {
                    return;
                }
                playAssetByType(assetType, filePath);
                break;
            default:
                break;
        }

    }

    /**
     * Only animations and voice stickers can be played; other types are logged as errors. The
     * player is created on first use.
     */
    public void playAssetByType(AssetUtils.AssetType assetType, String filePath) {
        if (assetPlayer == null) {
            assetPlayer = new AssetPlayer(getActivity());
        }
        switch (assetType) {
            case Animation:
                assetPlayer.playAnimation(dynamicLayer, filePath);
                break;

            case VoiceSticker:
                assetPlayer.playVoiceSticker(filePath);
                break;

            default:
                Log.error(TAG, "Not supported asset type to play! - " + assetType);
                break;
        }
    }

    /**
     * Closes the first open layer it finds: the attachments panel, then the share panel, then
     * whatever focusedView holds. It returns false only when nothing was open, leaving back
     * navigation to the activity.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // Close all expanded views if back button pressed

        // Check if AttachmentPanel is opened
        if (attachmentsPanel != null && attachmentsPanel.isOpened()) {
            attachmentsPanel.close(getAttachButton());
            handled = true;
        }
        if (handled) {
            return true;
        }
        // Check if Share tab is opened
        if (hideSharePanel()) {
            return true;
        }

        // Other views
        View focusedView = this.focusedView;
        if (focusedView != null) {
            focusedView.setVisibility(View.GONE);

            // Notify FocusLost to Emoji button
            if (sharePanelHost == focusedView) {
                inputBar.setEmojiSelected(false);
            }
            // Uses the local copy, so the field is cleared only if no other view became focused in
            // the meantime.
            clearFocusedView(focusedView);

            // Force to refresh input textView
            if (getView() != null) {
                getView().invalidate();
                getView().requestLayout();
            }
            return true;
        }
        return false;
    }

    /**
     * Any share event rebuilds the tabs through configureShareTabs(true). Tag-link events open the
     * link options dialog.
     */
    private void subscribeEventBus() {
        disposables.add(RxEventBus.getInstance()
                .ofType(AbsShareEvent.class)
                .share()
                .subscribe(shareEvent -> configureShareTabs(true))
        );
        disposables.add(RxEventBus.getInstance()
                .ofType(TagLinkEvent.class)
                .share()
                .subscribe(this::showTagLinkDialog)
        );
    }

    private void disposeEventBus() {
        disposables.clear();
    }

    void showTagLinkDialog(TagLinkEvent event) {
        Context context = getContext();
        if (context != null) {
            TagLinkDialog.showLinkOptions(context, event);
        }
    }

    /**
     * Clears focusedView only if it still refers to the given view. An interrupt while waiting
     * leaves the field unchanged.
     */
    void clearFocusedView(View tabView) {
        try {
            focusLock.acquire();
            if (tabView == focusedView) {
                focusedView = null;
            }
            focusLock.release();
        } catch (InterruptedException e) {
            Log.warn(TAG, "Interrupted on modify focused view.", e);
        }
    }

    /**
     * Returns to this channel's room if other pages were stacked on top, then sends the video as a
     * YouTube post.
     */
    void sendYoutubeItem(YoutubeItem video) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            ((MainActivity) getActivity()).getNavigationManager()
                    .popBackStackTo(FragmentInfo.CHANNEL_CHAT_ROOM, channelId);
        }

        // Create post from video
        PostData postData = buildYoutubePost(video);

        sendComposeData(new YouTubeComposeData(getChannelId(), (MessageElementFactory.EmbeddedYouTubeResource) postData.getEmbeddedResource()));
    }

    // iTunes MusicInfo call back
    @Override
    public void onResult(Map<String, String> results) {
        // Called with the chosen iTunes track. The navigation is the same as for YouTube, and a
        // music post is built and sent.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            ((MainActivity) getActivity()).getNavigationManager()
                    .popBackStackTo(FragmentInfo.CHANNEL_CHAT_ROOM, channelId);
        }

        // Create post from music track
        PostData postData = new PostData(1);

        MessageElementFactory.EmbeddedITunesResource value = new MessageElementFactory.EmbeddedITunesResource(results);
        // Strip off any special chars from track name
        value.trackName = ElvavoStringUtils.removeSpecialChars(value.trackName);

        postData.setContentType(IM800Message.MessageContentType.itunes);
        postData.setEmbeddedResource(value);
        postData.setPostKey(UUID.randomUUID().toString());

        postData.setPreviewUrl(value.previewUrl);

        sendComposeData(new MusicComposeData(getChannelId(), (MessageElementFactory.EmbeddedITunesResource)
                postData.getEmbeddedResource()));
    }

    /**
     * Builds an embedded YouTube post with a random key. The aspect ratio is 4:3 unless both
     * thumbnail sizes are positive, and the duration is stored in milliseconds: 90 seconds gives
     * 90000.
     */
    private PostData buildYoutubePost(YoutubeItem video) {
        PostData postData;
        float aspectRatio = 4 / 3f;
        postData = new PostData(1);
        Map<String, String> result = new HashMap<>();
        result.put("videoId", video.getYoutubeID());
        result.put("videoName", ElvavoStringUtils.removeSpecialChars(video.getTitle())); // Strip off any special chars from video name
        result.put("duration", "" + video.getDurationSec());
        result.put("thumbnail", video.getHiResThumbnailUrl());
        result.put("viewCount", "" + video.getNumOfViews());
        if (video.getThumbnailWidth() > 0 && video.getThumbnailHeight() > 0) {
            result.put("tWidth", String.valueOf(video.getThumbnailWidth()));
            result.put("tHeight", String.valueOf(video.getThumbnailHeight()));
            aspectRatio = MediaHelper.aspectRatio(video.getThumbnailWidth(), video.getThumbnailHeight());
        }

        MessageElementFactory.EmbeddedYouTubeResource value = new MessageElementFactory.EmbeddedYouTubeResource(result);
        postData.setContentType(IM800Message.MessageContentType.youtube);
        postData.setEmbeddedResource(value);
        postData.setAspectRatio(aspectRatio);
        postData.setDuration(video.getDurationSec() * 1000L);
        postData.setPostKey(UUID.randomUUID().toString());
        return postData;
    }

    /**
     * Send message(s) to current channel.
     *
     * @param data content to post
     */
    void sendComposeData(final ChannelComposeData data) {
        // Ignore while a previous send is still running
        if (isSending.get()) {
            // A send requested while another is running is dropped, not queued.
            return;
        }
        isSending.set(true);

        if (data != null) {
            // On a background thread the current role is read again, since it may have changed.
            // Members are refused. Any other role creates and saves the posts before going back to
            // the main thread.
            ElvavoServiceExecutor.submit(() -> {
                ManagedObjectContext moc = new ManagedObjectContext();
                String userId = ElvavoDatabase$User.currentUser.getString();
                ElvavoChatMember.Role role = ElvavoCCC.getChannelMemberRole(moc, channelId, userId);
                AtomicBoolean hasPermission = new AtomicBoolean(true);// check permission first, because the role maybe has been changed.

                List<ChannelPostData> messages = null;
                if (role == ElvavoChatMember.Role.Member) {
                    hasPermission.set(false);
                } else {
                    messages = data.createPosts(moc);
                    moc.save();
                }
                final List<ChannelPostData> finalMessages = messages;
                ElvavoServiceExecutor.postToMainThread(() -> {
                    // The flag is reset on every path, even when the screen is no longer visible,
                    // so the next send is not blocked.
                    if (!isVisible()) {
                        isSending.set(false);
                        return;
                    }

                    if (hasPermission.get()) {
                        addSentPosts(finalMessages);
                    } else {
                        showNoPermissionDialog();
                    }
                    isSending.set(false);
                });
            });

        } else {
            // A null payload only resets the flag.
            isSending.set(false);
        }
    }

    /**
     * Any close of the dialog leaves the room. Without a context it leaves at once.
     */
    private void showNoPermissionDialog() {
        Context context = getContext();
        if (context != null) {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance()
                    .buildFromResIdsWithIcon(context, 0,
                            R.string.channel_publish_post_without_permission, 0);
            builder.setNeutralButton(R.string.ALERT_POPUP_OK, (dialog, which) -> exitRoom());
            builder.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> exitRoom());
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            exitRoom();
        }
    }

    /**
     * Pops one entry off the back stack after closing the shared progress dialog.
     */
    final void exitRoom() {
        progressDialog.dismiss();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.getNavigationManager().popBackStack();
        }
    }

    /**
     * Adds the new posts to the provider, then publishes each by local id. The fragment for this
     * channel is looked up when publishing starts, so a publish error marks the post failed (state
     * 4) on that fragment.
     */
    private void addSentPosts(List<ChannelPostData> messages) {
        MainActivity mainActivity = (MainActivity) getActivity();
        postProvider.addPushedPosts(messages);
        for (final ChannelPostData message : messages) {
            String localId = message.post.getLocalId();
            ChannelChatRoomFragment targetFragment;

            if (mainActivity != null) {
                targetFragment = (ChannelChatRoomFragment) mainActivity.getNavigationManager()
                        .findFragmentByInfo(FragmentInfo.CHANNEL_CHAT_ROOM,
                                channelId);
            } else {
                Log.error(TAG, "Missing Fragment where post was sent!");
                targetFragment = null;
            }

            final ChannelChatRoomFragment fragment = targetFragment;
            ChannelPostManager.getInstance().publishPost(localId, new ElvavoCCC$PublishMessageResponseCallBack() {
                @Override
                public void onPublishError(String messageId, ElvavoError error, String errorMessage) {
                    if (fragment != null) {
                        fragment.updateTransferState(localId, 4, -1.0F, 0L);
                    }
                }

                @Override
                public void onPublished(String messageId) {
                }
            });
        }
    }

    @Override
    public String getFolderName() {
        return channelId;
    }

    @Override
    public String getFolderPath() {
        return getString(R.string.from_gallery);
    }

    @Override
    public void onUnsupportedFile() {
        ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(), R.string.ERROR, R.string.CHATROOM_UNSUPPORTED_FILE).create().show();
    }

    /**
     * A captured video is sent only if its path resolves and the file exists. It becomes a single
     * media object with the given caption, and the video task processes it.
     */
    @Override
    public void onVideoReady(Intent intent, int requestCode, int cameraFlag, String caption, boolean originally) {
        String filePath = FileUriUtils.getPathFromUri(getContext(), intent.getData());
        if (TextUtils.isEmpty(filePath)) {
            Log.error(TAG, "failed to capture video for channel, invalid URI: " + intent);
            return;
        }

        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            Log.error(TAG, "failed to capture video for channel, file doesn't exist: " + intent);
            return;
        }

        MediaObject mediaObject = new MediaObject(-1, filePath, MediaType.VIDEO,
                videoFile.lastModified());
        mediaObject.setCaption(caption);

        ArrayList<MediaObject> mediaObjects = Lists.newArrayList(mediaObject);
        new ChannelChatRoomFragment$ParseVideoMediaObjectTask(this, mediaObjects).execute();
    }

    /**
     * Opens the single-media preview for the selection and remembers the origin for when the
     * preview is cancelled.
     */
    @Override
    public void onMediaListReady(final Intent data, final int origin,
                                 final ArrayList<MediaObject> mediaObjects) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MediaPreviewActivity.class);
            intent.putExtra("selected_items", mediaObjects);
            intent.putExtra("SHOW_TOPBAR_BUTTONS", false);

            pendingRequestCode = origin;
            startActivityForResult(intent, 210);
        }
    }

    /**
     * Only photos and videos are processed; other media types are ignored.
     */
    private void handleMediaPickResult(Intent data, Activity activity, int resultCode, Context context) {
        MediaObject mediaObject = (MediaObject) data.getParcelableExtra("media_item");
        MediaType mediaType = mediaObject.getMediaType();
        ArrayList<MediaObject> mediaObjects = Lists.newArrayList(mediaObject);
        if (mediaType == MediaType.PHOTO) {
            new ChannelChatRoomFragment$ParseImageMediaObjectTask(this, mediaObjects).execute();
        } else if (mediaType == MediaType.VIDEO) {
            new ChannelChatRoomFragment$ParseVideoMediaObjectTask(this, mediaObjects).execute();
        }
    }

    /**
     * The picked file becomes a one-element uri list for ParseUriTask, which carries the
     * keep-original flag.
     */
    @Override
    public void onFileSelected(Intent fileData, boolean keepOriginal, String shareMessage) {
        Uri uri = fileData.getData();
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        new ChannelChatRoomFragment$ParseUriTask(this, uris, keepOriginal).execute();
    }

    /**
     * The per-file size limit comes from configuration.
     */
    void sendVideos(List<VideoMediaItem> videos) {
        List<VideoComposeData.Item> items = new ArrayList<>();
        for (VideoMediaItem video : videos) {
            items.add(new VideoComposeData.Item(video.getCaption(), video.getFile(), video.isLooping()));
        }
        sendComposeData(new VideoComposeData(getChannelId(), items,
                getResources().getInteger(R.integer.conf_channel_upload_image_file_size)));
    }

    /**
     * Images are given both a largest-dimension limit and a file size limit from configuration.
     */
    void sendImages(List<ImageMediaItem> images) {
        List<ImageComposeData.Item> items = new ArrayList<>();
        for (ImageMediaItem image : images) {
            items.add(new ImageComposeData.Item(image.getCaption(), image.getFile()));
        }
        sendComposeData(new ImageComposeData(getChannelId(), items,
                getResources().getInteger(R.integer.conf_channel_upload_image_large_dim),
                getResources().getInteger(R.integer.conf_channel_upload_image_file_size)));
    }

    void showFileShareError(Uri uri, PrepareFileShareTask.Error error) {
        Log.error("onPrepareFailure for File Sharing: " + error);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The dialog is skipped only when the activity is finishing and this fragment is not
        // visible.
        if (activity.isFinishing() && !isVisible()) {
            return;
        }
        ElvavoDialogFactory.getInstance().
                createFileShareErrorDialog(activity, error).show();
    }

    /**
     * Reads the file's metadata with a media retriever for its path, then sends it as a file post.
     */
    void sendFile(File file) {
        FileMetaData metaData = FileMetaData.read(file, MediaUtils.createRetriever(file.getPath()));
        sendComposeData(new FileComposeData(getChannelId(), file, metaData));
    }

    private void handleAttachmentOption(int option) {
        shareMediaController.handleMenuItem(option);
    }

    /**
     * The first item's type decides how the whole list is handled: photos are processed at once.
     * Videos may first show the roaming warning and are sent only after the user accepts it.
     */
    void sendMediaObjects(List<MediaObject> mediaObjects) {
        if (mediaObjects.isEmpty()) {
            Log.error("Requesting Send Empty Media!");
            return;
        }
        Analytics.logEvent(EventCategories.Chat.Single.multiMediaShare);
        MediaType mediaType = mediaObjects.iterator().next().getMediaType();
        switch (mediaType) {
            case PHOTO:
                new ChannelChatRoomFragment$ParseImageMediaObjectTask(this, mediaObjects).execute();
                break;
            case VIDEO:
                final ChannelChatRoomFragment$ParseVideoMediaObjectTask task = new ChannelChatRoomFragment$ParseVideoMediaObjectTask(this, mediaObjects);
                if (SettingUtil.shouldShowRoamingWarning()) {
                    ElvavoDialogFactory.getInstance().createDataRoamingDialog(getActivity(),
                            (dialog, which) -> task.execute()).show();
                    break;
                }
                task.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the share panel, bottom tab and dialog references after the view is gone. The room
     * listener reference is dropped, so onResume builds a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomTabView != null) {
            bottomTabView.setOnClickListener(null);
        }
        bottomTabView = null;
        if (sharePanelHost != null) {
            sharePanelHost.setMultiTabHostChangeListener(null);
            sharePanelHost.release();
            sharePanelHost = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        chatRoomListener = null;
    }

    /**
     * An empty or missing draft leaves the text box as it is.
     */
    private void loadDraft() {
        String draft = composerPrefs.getString(getDraftKey(), "");
        if (!TextUtils.isEmpty(draft)) {
            inputEditText.setText(draft);
        }
    }

    /**
     * For example, channel c1 gives ChannelTextComposer_c1.
     */
    private String getDraftKey() {
        return "ChannelTextComposer_" + getChannelId();
    }

    @Override
    public void onVideoSelected(Intent intent) {

    }

    @Override
    public void onEmoticonInput(EmoticonInputController emoticonInputController) {}

    @Override
    public void onImageSelected(FileUtil.FileType parse, Uri uri, boolean b) {

    }

    @Override
    public void onPhotoCaptured(File file, Intent intent, boolean originally) {

    }

    /**
     * Media pickers work in single-selection mode for this room.
     */
    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public void onPreparing() {}
}
