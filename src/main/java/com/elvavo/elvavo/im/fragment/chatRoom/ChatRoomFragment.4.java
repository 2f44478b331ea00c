package com.elvavo.elvavo.im.fragment.chatRoom;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.camera.video.VideoShareService;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexShareBroadcastReceiver;
import com.elvavo.elvavo.im.share.utility.ITunesUtils;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.multiplemediaselect.SingleMediaPreview.MediaPreviewActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.ElvavoRunnable;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.UserProfileManager;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener,
        IElvavoPresenceListener, IChatRoomListener, ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener, EmoticonInputController.Listener,
        SharePanelOnItemClickListener, IElvavoPath, FragmentNavigationManager.FragmentProcessor,
        MainActivity$IOnBackPressedInterceptor, WindowCallbackDelegate.ApplicationWindowDelegate,
        ShareMediaController.Adapter, ShareMediaController.Callback {

    static final String logTag = ChatRoomFragment.class.getSimpleName();
    /**
     * Static fields are shared by every instance of this fragment.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
    private static String pendingRoomId = null;

    /**
     * Shared by all instances. -1 means the counts have not been read yet, and they are filled
     * once per process by loadMessageCounts.
     */
    private static int firstLoadMsgCount = -1;
    private static int loadMoreMsgCount = -1;

    private InputBar inputBar;
    private View contentView;
    private TextView costText;
    private TextView costTextLocal;
    private HorizontalScrollView situationScrollView;
    private View emptyView;
    ElvavoChatRoom chatRoom;
    private boolean firstLoadPending;
    private ActionBar actionBar;
    private boolean reloadPending;
    private String roomId;
    private ChatRoomSituationManager situationManager;
    private InputMethodManager inputMethodManager;
    private ExecutorService messageExecutor;
    private ChatMessageActionMode actionMode;
    private LinkedBlockingDeque<String> pendingMessageIds;
    private ChatRoomThumbnailUpdater thumbnailUpdater;
    private AttachmentsPanel attachmentsPanel;
    private String currentTheme;
    private boolean isEditing;
    private boolean isInCall;
    private ProfileListener profileListener;
    private BroadcastReceiver startCallReceiver;
    private BroadcastReceiver endCallReceiver;
    private BroadcastReceiver profileUpdateReceiver;
    private Bundle savedArguments;
    private boolean pendingRefresh;
    private Unbinder unbinder;
    private EmoticonInputController emoticonController;
    private Dialog dialog;
    @BindView
    ExEditText mEditText;
    @BindView
    ViewStub mEmptyStubView;
    @BindView
    FrameLayout mTutorialLayer;
    private DBChatMessageView messageView;
    private View rootView;
    private ChatRoomAdapter adapter;
    private ElvavoPresenceStorage presenceStorage;
    protected Map<String, String> attributes = null;
    protected String draftText = null;
    private Queue<String> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * A single-permit fair semaphore lets one holder in at a time and grants the permit in request
     * order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    /**
     * volatile makes a new list assignment visible across threads. It does not guard changes made
     * inside the list.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<>();
    // True while a group chat still has members whose profiles are not loaded
    private boolean waitingMissingUserProfiles = true;
    private LinkedBlockingDeque<String> messageIds = null;
    private boolean isDynamicLayerShown = false;
    private boolean isEphemeralMode = false;
    private String senderPrefix = "";
    Handler uiHandler = new MyHandler(this);
    private Intent pendingIntent = new Intent();
    /**
     * This default is replaced by the action passed to openMediaPreview.
     */
    private int mediaRequestCode = 114;
    private ZalnomexShareBroadcastReceiver zalnomexReceiver = new ZalnomexShareBroadcastReceiver() {
        @Override
        public void onZalnomexReceived(int width, int height, String url, String previewUrl) {
            ChatRoomFragment.this.shareZalnomex(width, height, url, previewUrl);
        }
    };
    private YoutubeShareBroadcastReceiver youtubeReceiver = new YoutubeShareBroadcastReceiver() {
        @Override
        public void onYoutubeItemReceived(Context context, Intent intent, YoutubeItem item) {
            ChatRoomFragment.this.shareYoutubeItem(item);
        }
    };
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatRoomFragment.this.onActionModeResume();
        }
    };

    /**
     * Load types travel as ordinal() in Message.arg1 of message 1180, so the handler must map them
     * back in this same order. Adding or reordering constants shifts that mapping.
     */
    public enum LoadMsgsType {
        FIRST_LOAD,
        LOAD_MORE,
        OUTGOING,
        INCOMING_MSG,
        ACTION_UPDATE,
        REMOVE_MSG,
        UPDATE_MESSAGE,
        USER_PROFILE_CHANGED,
        UPDATE_MESSAGE_CONTENT,
        UI_REFRESH,
        SCROLL_TO
    }

    protected void loadMissingUserProfiles() {
        if (chatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
            chatRoom.queryMissingUserProfiles(true, UserProfileManager.Priority.HIGH, new ElvavoChatRoom.QueryMissingUserProfilesCallback() {
                @Override
                public void onComplete(boolean success, String[] userIDs) {
                    if (success) {
                        // The flag changes only on success. After a failed query it keeps its old
                        // value, so profileUpdateReceiver keeps asking again on each patch update.
                        waitingMissingUserProfiles = (userIDs.length > 0);
                    }
                }
            });
        } else {
            waitingMissingUserProfiles = false;
        }

        nameUpdateRunnable.executeInBackground();
    }

    protected void initReceivers() {
        profileListener = new ProfileListener();

        // A display name X gives the prefix "X: ".
        senderPrefix = ElvavoDatabase$User.getDisplayName() + ": ";
        // The receivers keep this activity reference from init time and null-check it rather than
        // calling getActivity() again.
        final MainActivity activity = (MainActivity) getActivity();
        startCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.info(logTag, "Received start call event.");
                isInCall = true;
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        };

        endCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.info(logTag, "Received end call event.");
                isInCall = false;
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        };

        profileUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.info(logTag, "Received User Profile Update List Clear event. Waiting Missing User Profiles:" + waitingMissingUserProfiles);

                // Once every member profile is known, patch-update broadcasts are ignored.
                if (!waitingMissingUserProfiles) return;
                if (chatRoom != null) {
                    if (chatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
                        chatRoom.queryMissingUserProfiles(false, null, new ElvavoChatRoom.QueryMissingUserProfilesCallback() {
                            @Override
                            public void onComplete(boolean success, String[] userIDs) {
                                if (success) {
                                    waitingMissingUserProfiles = (userIDs.length > 0);
                                }
                            }
                        });
                        // This refresh is posted right after the query starts, not from its
                        // callback, so it can run before the query finishes.
                        uiHandler.obtainMessage(1180, LoadMsgsType.UPDATE_MESSAGE_CONTENT.ordinal(), -1).sendToTarget();
                    } else {
                        waitingMissingUserProfiles = false;
                    }
                } else {
                    waitingMissingUserProfiles = false;
                }

            }
        };

        // Without an activity none of these receivers is registered, and inputMethodManager is
        // left unset.
        if (activity != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.registerReceiver(startCallReceiver, new IntentFilter("com.elvavo.elvavo.event.start_call"));
            localBroadcastManager.registerReceiver(endCallReceiver, new IntentFilter("com.elvavo.elvavo.event.end_call"));
            localBroadcastManager.registerReceiver(permissionResultReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
            localBroadcastManager.registerReceiver(profileUpdateReceiver, new IntentFilter("com.elvavo.elvavo.event.user_profile.patch_update"));

            FragmentNavigationManager fnm = activity.getFragmentNavigationManager();
            if (fnm != null) {
                fnm.addFragmentProcessor(this);
            }

            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    protected void loadMessageCounts() {
        // Only negative values fall back to 50 and 20, so a manifest value of 0 is kept, and the
        // manifest is read again on every later call while either count is 0 or below.
        if (firstLoadMsgCount <= 0 || loadMoreMsgCount <= 0) {
            {
                try {
                    ApplicationInfo ai = ApplicationClass
                            .getInstance()
                            .getPackageManager()
                            .getApplicationInfo(
                                    ApplicationClass.getInstance().getPackageName(),
                                    PackageManager.GET_META_DATA
                            );

                    if (ai != null) {
                        Bundle metaInf = ai.metaData;
                        if (metaInf != null) {
                            // The meta-data entries are read as strings and parsed, so they must
                            // be declared as string values of decimal digits.
                            String countFirst = metaInf
                                    .getString("numberOfFirstLoadMsg");
                            String countMore = metaInf
                                    .getString("numberOfLoadMoreMsg");

                            if (countFirst != null) {
                                firstLoadMsgCount = Integer.parseInt(countFirst);
                            }

                            if (countMore != null) {
                                loadMoreMsgCount = Integer.parseInt(countMore);
                            }
                        }
                    }

                } catch (Resources.NotFoundException | PackageManager.NameNotFoundException ex) {
                    Log.info(logTag, "numberOfFirstLoadMsg or numberOfLoadMoreMsg in Manifest is not found");
                }
            }

            if (firstLoadMsgCount < 0) {
                firstLoadMsgCount = 50;
            }

            if (loadMoreMsgCount < 0) {
                loadMoreMsgCount = 20;
            }
        }
    }

    protected void setupViews() {
        // The room must be loaded first because the broadcast actions and cache key below are
        // built from roomId. Each receiver then gets only events for this room.
        loadChatRoom(roomId);
        Context context = getContext();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        selectMediaReceiver.register(localBroadcastManager);

        String roomCacheKey = getRoomCacheKey();
        youtubeReceiver.register(context, roomCacheKey);
        zalnomexReceiver.register(context, roomCacheKey);
        IntentFilter itunesFilter = new IntentFilter(ITunesUtils.getBroadcastAction(roomId));

        localBroadcastManager.registerReceiver(itunesReceiver, itunesFilter);

        IntentFilter actionModeFilter = new IntentFilter(getActionModeResumeAction(roomId));
        localBroadcastManager.registerReceiver(refreshReceiver, actionModeFilter);

        setupChatRoomViews();

        inputBar.setMode(106);
        // A single thread runs message work one task at a time, in the order it was submitted.
        messageExecutor = Executors.newSingleThreadExecutor();
        // The first load is queued only after the chat room views and input bar are set up.
        uiHandler.obtainMessage(1180, LoadMsgsType.FIRST_LOAD.ordinal(), -1).sendToTarget();
        registerVideoShareReceiver();
        emoticonController = new EmoticonInputController(mEditText, this);
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Composing state is sent only when characters are inserted, not on deletions. It
                // runs off the UI thread.
                if (count > 0 && situationManager != null) {
                    ElvavoServiceExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            situationManager.onLocalState(ElvavoMessage.MessageState.COMPOSING);
                        }
                    });
                }
                if (isEditing) {
                    ChatRoomFragment.this.updateSmsCost();
                }

                View attachButton = getAttachButton();
                if (attachButton != null) {
                    // Text made only of whitespace counts as empty, so the attach button stays
                    // visible.
                    String text = StringUtil.trimToEmpty(s.toString());
                    boolean visible = text.isEmpty();
                    attachButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });

        attachmentsPanel.setActionDelegate(attachmentsActionDelegate);
    }

    /**
     * For room id "r1" this gives "actionModeResumeAction_r1". refreshReceiver listens on it to
     * resume the action mode.
     */
    public static String getActionModeResumeAction(String roomId) {
        return "actionModeResumeAction_" + roomId;
    }

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            // A ViewStub can be inflated only once, so the inflated view is cached and reused on
            // later calls.
            if (emptyView == null) {
                emptyView = mEmptyStubView.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    protected void checkThemeChange() {
        ElvavoServiceExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // The theme is read on a background thread and applied on the main thread. A null
                // theme or the current theme means nothing is applied.
                if (chatRoom != null) {
                    final String theme = chatRoom.getTheme();
                    if (theme == null
                            || theme.equals(currentTheme)) {
                        // Theme is not changed
                        return;
                    }

                    Log.info(logTag, "Theme changed!");
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            applyTheme(getRoomId(), theme);
                        }
                    });
                }
            }
        });
    }

    protected void initChatRoom() {
        ApplicationClass.getInstance().onChatRoomShown();
        GoogleAnalyticsManager
                .getInstance(ApplicationClass.getInstance())
                .startTimedEvent(GoogleAnalyticsEventCatagories.Chat.TimedEvents.CHAT_ROOM_TIME);
        MainActivity ma = (MainActivity) getActivity();

        if (ma == null) {
            Log.error(logTag, "MainActivity is null!!");
            return;
        }
        MainActivity.setCurrentChatRoomId(roomId);

        // The tutorial is shown only while the preference is unset or true, and not while the
        // first load is still pending.
        if (PrefStore.getBoolean("firstTimeEphemeral", true) && !firstLoadPending) {
            boolean isEphemeral = DBChatMessage.hasMessageOfType(roomId, IM800Message.MessageContentType.ephemeral);
            if (isEphemeral) {
                // Any tutorial already shown is cleared before the next one is added.
                if (isDynamicLayerShown) {
                    mTutorialLayer.removeAllViewsInLayout();
                    mTutorialLayer.setVisibility(View.GONE);
                }

                if (ConfigUtils.isTimeoutMessageEnabled()) {
                    showTutorialLayout(R.layout.timeout_message_tutorial_2, false);
                }
            }

        }

        // Only system team rooms override the action bar title here.
        switch (chatRoom.getRoomData().getType()) {
            case SYSTEM_TEAM:
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.ADMINBOX_TITLE));
                } else {
                    Log.verbose(logTag, "mActionBar is null");
                }
                break;
        }

        if (!isEditing) {
            // The situation manager is created once and then reused. It is re-activated and given
            // the current room on each call.
            if (situationManager == null) {
                situationManager = new ChatRoomSituationManager(ma, chatRoom);
                situationManager.setEventListener(new ChatRoomSituationManager.EventListener() {
                    @Override
                    public void onConnectionProblemOccur() {
                        Log.debug(logTag, "onConnectionProblemOccur");
                    }

                    @Override
                    public void onChatRoomSituationUpdate(final CharSequence message) {
                        Log.debug(logTag, "onChatRoomSituationUpdate message:" + message);
                        // The callback can arrive after the fragment is detached, so it returns
                        // without touching views.
                        if (getActivity() == null || (!isAdded()) || costTextLocal == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!costTextLocal.getText().toString().equals(message)) {
                                    costTextLocal.setEllipsize(TextUtils.TruncateAt.END);
                                    costTextLocal.setMaxWidth(situationScrollView.getWidth());
                                    costTextLocal.setMinimumWidth(0);
                                    costTextLocal.setText(message);
                                    // If the message starts with the last-seen prefix, the
                                    // ellipsize runnable runs after 2000 ms. Otherwise any pending
                                    // run is cancelled.
                                    if (message.toString().indexOf(getString(R.string.ss_last_seen_prefix)) == 0) {
                                        costTextLocal.postDelayed(ellipsizeRunnable, 2000);
                                    } else {
                                        costTextLocal.removeCallbacks(ellipsizeRunnable);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLastSeenUpdate(String jid, Date lastSeenDate, CharSequence lastSeen) {
                        Log.debug(logTag, "onLastSeenUpdate jid:" + jid + " lastSeen:" + lastSeen);
                        if (chatRoom != null
                                && chatRoom.getRoomData().getType() != ElvavoChatType.GROUP) {
                            // In a non-group room the first member is the one whose last-seen
                            // affects the menu, and other JIDs are ignored.
                            if (chatRoom.getMembers().size() > 0
                                    && jid.equalsIgnoreCase(((ElvavoChatMember) chatRoom.getMembers().get(0)).getJid())
                                    && getActivity() != null) {
                                // Refresh the action bar of activity.
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    }
                });
            }
            situationManager.setActive(true);
            situationManager.setChatRoom(chatRoom);

        } else {
            restoreEditMode();
        }

        // Media queued in the activity for this room is sent once and then cleared, so a later
        // call does not send it again.
        if (TextUtils.equals(roomId, ma.getShareTargetRoomId())) {
            ArrayList<MediaObject> items = ma.getShareMediaList();
            if (items != null && items.size() != 0) {
                sendMediaList(items, false, ma);
                ma.setShareMediaList((ArrayList) null);
            }
            ma.setShareTargetRoomId("");
        }

        if (thumbnailUpdater != null) {
            thumbnailUpdater.onResume();
        }
    }

    private void setupChatRoomService() {
        Log.error(logTag, "setMaiilChatRoomService()");

        // A first load still pending from an earlier attempt is queued again here.
        if (firstLoadPending) {
            uiHandler.obtainMessage(1180, LoadMsgsType.FIRST_LOAD.ordinal(), -1).sendToTarget();
        }

        ElvavoChatRoom.addMessageViewListener(messageViewListener, roomId);
        // Listen to profile change
        ManagedObjectContext.addManagedObjectListener(ElvavoTable.UserProfile, profileListener);
        checkThemeChange();

        // Only group rooms register a chat room listener.
        if (chatRoom.getRoomData().getType().equals(ElvavoChatType.GROUP)) {
            ElvavoChatRoom.addChatRoomListener(roomId, this);
        }

        // Read-only rooms hide the edit panel.
        setEditPanelVisible(!chatRoom.getRoomData().isReadOnly());

        if (mEditText != null) {
            mEditText.clearFocus();
            // This relies on inputMethodManager having been set in initReceivers.
            inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private ElvavoRunnable nameUpdateRunnable = new ElvavoRunnable() {
        @Override
        public void run() {
            if (chatRoom != null) {
                String roomName = chatRoom.getDisplayName();
                // The display name is read on a background thread and sent to the UI as message
                // 1080, with the name as obj.
                uiHandler.obtainMessage(1080, roomName).sendToTarget();
            }
        }
    };

    @Override
    public void handleAttachmentShare(Intent data, boolean showInOptimizeMode, String text) {
        startVideoShare(data, showInOptimizeMode, text);
    }

    @Override
    public void onMediaShareRequested() {
        showUnsupportedFileError();
    }

    private void startVideoShare(Intent data, boolean showInOptimizeMode, String text) {
        attachmentsPanel.collapse();
        getActivity().startService(VideoShareService.createIntent(getActivity(), roomId, data, showInOptimizeMode, true, text, getReplyRecordId()));
    }

    @Override
    public void hideAttachments() {
        attachmentsPanel.collapse();
    }

    @Override
    public void handleCameraResult(File targetFile, Intent data, boolean optimized) {
        ChatRoomUtil.prepareCameraShare(getActivity(), targetFile, data,
                optimized, new HandleCameraIntentTask(targetFile));
    }

    private class HandleCameraIntentTask implements PrepareCameraShareTask.EventListener {

        private File cameraFile;

        private HandleCameraIntentTask(File file) {
            cameraFile = file;
        }

        @Override
        public void onCameraPrepareStarted(Context context) {
            progressDialog.show();
        }

        @Override
        public void onCameraPrepared(final Context context, final File file, Bitmap bitmap, boolean isOptimizedImage) {
            // The progress dialog is dismissed only if the fragment is still visible.
            if (ChatRoomFragment.this.isVisible()) {
                dismissProgress();
            }
            // The prepared file is preferred, with the original camera file as fallback. If both
            // are null, no edit is started. The request code is 180 for optimized images and 170
            // otherwise.
            if (file != null) {
                startImageEdit(new Intent(null, Uri.fromFile(file)), context, isOptimizedImage ? 180 : 170);
            } else if (cameraFile != null) {
                startImageEdit(new Intent(null, Uri.fromFile(cameraFile)), context, isOptimizedImage ? 180 : 170);
            }
        }

        @Override
        public void onCameraFailed(Context context) {
            dismissProgress();
        }

        public void dismissProgress() {
            progressDialog.dismiss();
        }
    }

    @Override
    public void handleVideoShare(Intent data, int width, int height, String thumbPath, boolean optimize) {
        attachmentsPanel.collapse();
        getActivity().startService(VideoShareService.createIntentWithSize(getActivity(), roomId, width, height, data, true, thumbPath, optimize, getReplyRecordId()));
    }

    @Override
    public void openProfileImagePreview(FileUtil.FileType type, Uri file, boolean isCameraShare) {
        Intent intent = new Intent();
        intent.putExtra(ProfileImagePreviewActivity.EXTRA_IMAGE_URI, file);
        intent.setClass(getActivity(), ProfileImagePreviewActivity.class);
        // The request code tells camera shares (160) apart from other image shares (150).
        startActivityForResult(intent, isCameraShare ? 160 : 150);
    }

    @Override
    public void openMediaPreview(Intent intent, int action, ArrayList<MediaObject> items) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent previewIntent = new Intent(activity, MediaPreviewActivity.class);
            previewIntent.putExtra("selected_items", items);
            previewIntent.putExtra("SHOW_TOPBAR_BUTTONS", false);
            // The caller's intent and action are kept until the preview returns under request code
            // 210.
            pendingIntent = intent;
            mediaRequestCode = action;
            startActivityForResult(previewIntent, 210);
        }
    }

    @Override
    public void handleShareIntent(final Intent data) {
        // With confirmation enabled, file preparation runs only from the dialog's click listener.
        if (SettingUtil.isShareConfirmEnabled()) {
            ElvavoDialogFactory.getInstance().createShareConfirmDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatRoomUtil.prepareFileShare(getActivity(), FileUtil.getSharedFiles(data), new HandlePrepareFileTask());
                }
            }).show();
        } else {
            ChatRoomUtil.prepareFileShare(getActivity(), FileUtil.getSharedFiles(data), new HandlePrepareFileTask());
        }
    }

}
