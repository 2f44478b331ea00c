package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallConfiguration;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAudioBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomITunesBubble;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexShareBroadcastReceiver;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.RecentsProvider;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ScrollToButtonHandler;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.asset.AssetPlayer;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

/**
 * Screen for one chat room. It is bound through setChatRoom, saves the draft and listeners on
 * pause, and saves list, selection and edit state when its view is torn down.
 */
public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener, IElvavoPresenceListener, IChatRoomListener,
        ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener,
        EmoticonInputController.Listener,
        SharePanelOnItemClickListener,
        IElvavoPath,
        FragmentNavigationManager.FragmentProcessor,
        MainActivity$IOnBackPressedInterceptor, WindowCallbackDelegate.ApplicationWindowDelegate,
        ShareMediaController.Adapter,
        ShareMediaController.Callback {

    static final String logTag = ChatRoomFragment.class.getSimpleName();

    /**
     * Static fields are shared by every instance of this fragment, not kept per room.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<String, ShowEphemeralTask>();
    /**
     * A single-thread executor runs its tasks one at a time, in the order they were submitted, for
     * all instances.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<String>();
    private static String pendingRoomId = null;
    private static int firstLoadMsgCount = -1;

    ElvavoChatRoom chatRoom;
    ElvavoChatMember chatMember;
    protected Map<String, String> attributes = null;
    protected String draftText2 = null;

    private TextView titleText;
    private InputBar inputBar;

    private TextView costTextLocal;
    private HorizontalScrollView situationScrollView;

    private ElvavoProgressDialog progressDialog;

    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
    private ReplyMessage replyMessage;
    private Map<String, Future> pendingFutures = new HashMap<String, Future>();
    /**
     * One permit with fairness on: at most one holder at a time, and waiting threads get the
     * permit in arrival order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    private boolean isEphemeralMode = false;
    private boolean firstLoadPending = false;
    private String roomId;
    private boolean isEditing = false;
    private String phoneNumber;
    private boolean callsBlocked;
    private boolean viewRestored = false;
    private ShareMediaController shareMediaController;
    private AlertDialog alertDialog;
    private ProgressListener progressListener;
    private ScrollToButtonHandler scrollToButtonHandler;
    private String hasPendingAction;
    private Bundle savedState;
    private ElvavoPresenceStorage presenceStorage;
    private ElvavoMessage[] pendingMessages;
    private String draftText;

    @BindView(R.id.share_view_panel)
    MultiTabHost mShareViewPanel;

    private ChatMessageActionMode actionMode;
    private EditMessageActionMode editActionMode;
    private View activeLayer;
    private String editMessageId;
    private ChatRoomSituationManager situationManager;
    private AssetPlayer assetPlayer;
    private ChatRoomThumbnailUpdater thumbnailUpdater;
    private Menu optionsMenu;
    private View contentView;
    private View contentView2;
    private ActionBar actionBar;
    private View customActionBarView;
    private WindowCallbackDelegate windowCallbackDelegate;
    private ExecutorService messageExecutor;
    private String senderPrefix = "";

    Handler uiHandler = new MyHandler(this);
    boolean chatStarted;
    private Unbinder unbinder;
    private String currentTheme;

    @BindView(R.id.edittext_chatroom)
    ExEditText mEditText;

    @BindView(R.id.chatroom_listview)
    LoadMoreTopListView mListView;

    @BindView(R.id.info_panel)
    LinearLayout mInfoPanel;

    @BindView(R.id.info_panel_content_image)
    ElvavoImageView mInfoPanelContentImage;

    @BindView(R.id.info_panel_content_title)
    TextView mInfoPanelContentTitle;

    @BindView(R.id.info_panel_content_type)
    ImageView mInfoPanelContentType;

    @BindView(R.id.info_panel_content_subtitle)
    TextView mInfoPanelContentSubTitle;

    private ProfileListener profileListener;
    private BroadcastReceiver broadcastReceiver1;
    private BroadcastReceiver presenceReceiver;
    private BroadcastReceiver broadcastReceiver3;

    private BroadcastReceiver balanceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SMS rooms set isEditing, so other rooms ignore balance broadcasts.
            if (isEditing) {
                updateBalanceDisplay();
            }
        }
    };

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareIntent(intent);
        }
    };

    private ZalnomexShareBroadcastReceiver zalnomexReceiver = new ZalnomexShareBroadcastReceiver() {
        @Override
        public void onZalnomexShared(int width, int height, String url, String title) {
            sendZalnomex(width, height, url, title);
        }
    };

    private YoutubeShareBroadcastReceiver youtubeReceiver = new YoutubeShareBroadcastReceiver() {
        @Override
        public void onYoutubeShared(Context context, Intent intent, YoutubeItem item) {
            sendYoutubeVideo(item);
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshChatRoom();
        }
    };

    @Override
    public void onPause() {
        Log.info(logTag, "onPause: " + roomId);
        // The draft is saved trimmed on every pause. Blank input therefore saves an empty draft
        // rather than keeping an older one.
        super.onPause();
        markMessagesAsRead();
        final GoogleAnalyticsManager manager = GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance());
        manager.endTimedEvent(GoogleAnalyticsEventCatagories.Chat.TimedEvents.CHAT_ROOM);
        dismissDialog();
        if (this.chatRoom != null) {
            if (mEditText != null) {
                final String editString = mEditText.getText().toString();
                if (chatRoom != null) {
                    if (!isEditing) {
                        this.chatRoom.saveDraft(editString.trim());
                    } else {
                        // In SMS rooms only the first occurrence of senderPrefix is stripped.
                        // Pattern.quote makes regex characters in the prefix match literally.
                        this.chatRoom.saveDraft(editString.replaceFirst(Pattern.quote(senderPrefix), "").trim());
                    }
                }
            }
            if (this.inputBar != null) {
                this.inputBar.onPause();
            }
            unregisterBalanceReceiver();
            // The current room id is cleared here. onPrepareOptionsMenu sets it again when the
            // fragment leaves ephemeral mode.
            MainActivity.setCurrentChatRoomId((String) null);
            // While a load is running, the situation manager is kept rather than reset and
            // dropped.
            if (situationManager != null && !isLoading.get()) {
                situationManager.onLocalState(ElvavoMessage.MessageState.ACTIVE);
                situationManager.setActive(false);
                situationManager = null;
            }
            this.audioQueue.clear();
            this.firstLoadPending = true;
            ElvavoChatRoom.removeMessageListener(messageViewListener);
            ManagedObjectContext.removeListener(profileListener);
            // Only group rooms registered a room listener, so only they remove one.
            if (this.chatRoom != null && this.chatRoom.getChatData().getType().equals(ElvavoChatType.GROUP)) {
                ElvavoChatRoom.removeChatRoomListener(chatRoom.getChatData().getRoomId(), this);
            }
            toggleSoftInput2(false);
            if (this.thumbnailUpdater != null) {
                this.thumbnailUpdater.onPause();
            }
        }
        // Recents are saved on every pause, even when no room is bound.
        RecentsProvider.getInstance().save();
    }

    @Override
    public void onStop() {
        super.onStop();
        final Activity activity = getActivity();
        if (activity != null) {
            // Bubble audio keeps playing if the activity still has window focus when this fragment
            // stops.
            if (!activity.hasWindowFocus()) {
                stopBubbleMedia();
            }
        }
        Log.info(logTag, "onStop: " + roomId);
        scrollToButtonHandler.stop();
        toggleSoftInput2(false);
        if (this.chatRoom != null) {
            // The second call on id 0 only runs when the first one returns a loader.
            Loader<Object> loader = getLoaderManager().b(0);
            if (loader != null) {
                getLoaderManager().a(0);
            }
            if (activity != null) {
                ((ApplicationClass) activity.getApplication()).onChatRoomStopped();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.info(logTag, "onDestroy: " + roomId);
        super.onDestroy();
        stopBubbleMedia();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // An exception from any step is logged and swallowed. Steps after the failing one do
            // not run, including removing this processor.
            try {
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mainActivity);
                broadcastManager.unregisterReceiver(broadcastReceiver1);
                broadcastManager.unregisterReceiver(presenceReceiver);
                broadcastManager.unregisterReceiver(permissionResultReceiver);
                broadcastManager.unregisterReceiver(broadcastReceiver3);
                FragmentNavigationManager navigationManager = mainActivity.getNavigationManager();
                if (navigationManager != null) {
                    navigationManager.removeProcessor(this);
                }
            } catch (Exception e) {
                Log.error(logTag, "Error message: ", e);
            }
        }
        if (contentView != null) {
            contentView.setOnClickListener(null);
        }
        contentView = null;

        if (contentView2 != null) {
            contentView2.setOnClickListener(null);
        }
        contentView2 = null;

        if (mShareViewPanel != null) {
            mShareViewPanel.setMultiTabHostChangeListener(null);
            mShareViewPanel.release();
            mShareViewPanel = null;
        }

        if (assetPlayer != null) {
            assetPlayer.release();
            assetPlayer = null;
        }

        presenceStorage = null;
    }

    @Override
    public void onDestroyView() {
        Log.info(logTag, "onDestroyView: " + roomId);

        // The snapshot must be taken before unbinder.unbind() below. ButterKnife sets bound views
        // such as mListView back to null, and buildSavedState reads the list's layout manager.
        savedState = buildSavedState();
        if (scrollToButtonHandler != null) {
            scrollToButtonHandler.release();
            scrollToButtonHandler = null;
        }

        if (chatRoom != null) {
            ChatRoomAudioBubble.stopPlayback(getRoomId());

            releaseRoomTasks(roomId);

            // shutdown rejects new tasks but lets tasks already submitted finish.
            messageExecutor.shutdown();
            if (this.presenceStorage != null) {
                this.presenceStorage.removePresenceListener(this);
            }

            updateActionBarState();

            inputBar.release();
            inputBar = null;

            final Context context = getContext();

            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

            broadcastManager.unregisterReceiver(intentReceiver);

            broadcastManager.unregisterReceiver(selectMediaReceiver);

            broadcastManager.unregisterReceiver(itunesReceiver);

            broadcastManager.unregisterReceiver(refreshReceiver);

            youtubeReceiver.unregister(context);

            zalnomexReceiver.unregister(context);
        }

        // After this call every @BindView field is null.
        unbinder.unbind();
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the view is already gone, the snapshot from onDestroyView is reused, because
        // mListView is no longer bound. Restoring code must read the same "staved_state" key.
        outState.putBundle("staved_state", savedState != null ? savedState : buildSavedState());
    }

    private Bundle buildSavedState() {
        final Bundle bundle = new Bundle();
        // The key is the joined string "CHATROOMFRAGMENTchatroomidKey".
        bundle.putString("CHATROOMFRAGMENT" + "chatroomidKey", roomId);
        bundle.putSerializable("reply_message", replyMessage);
        bundle.putBoolean("chatStarted", chatStarted);
        bundle.putParcelable("CHAT_ROOM_LIST_STATE", mListView.getLayoutManager().onSaveInstanceState());

        // Selection and edit ids are written only while their action mode is active, so they are
        // absent otherwise.
        if (actionMode != null) {
            bundle.putSerializable("selectedItemsIdsState", actionMode.getSelectedIds());
            bundle.putSerializable("selectedItemsReplyState", actionMode.getSelectedReplies());
        }

        if (editActionMode != null) {
            bundle.putString("edit_message_id", editMessageId);
        }

        shareMediaController.saveState(bundle);
        // draftText is stored under the key "video_post_message_id". Restoring code must use that
        // key.
        bundle.putString("video_post_message_id", draftText);
        return bundle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the first menu passed in is kept.
        if (optionsMenu == null) {
            optionsMenu = menu;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.info(logTag, "onPrepareOptionsMenu");
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            Log.warn(logTag, "MainActivity is null!!!");
            actionBar = null;
            return;
        }

        // If the menu should not show and the drawer is closed, the fragment switches to ephemeral
        // mode and returns before clearing the menu. Leaving that mode sets the current room id
        // again.
        if (shouldDisplayOptionsMenu() || activity.isDrawerOpen(Gravity.START)) {
            if (isEphemeralMode) {
                isEphemeralMode = false;
                MainActivity.setCurrentChatRoomId(roomId);
            }
        } else {
            Log.warn(logTag, "Should not display OptionsMenu!!!");
            isEphemeralMode = true;
            menu.close();
            return;
        }

        // Clearing first keeps repeated prepare calls from stacking duplicate items.
        menu.clear();

        if (chatRoom == null) {
            Log.wtf(logTag, "mChatroom = null!!");
            return;
        }

        final ElvavoChatType type = chatRoom.getChatData().getType();
        if (ElvavoChatType.GROUP != type) {
            activity.getMenuInflater().inflate(R.menu.one_to_one_chat_options, menu);
            if (ConfigUtils.isClearChatHistoryEnabled()) {
                menu.findItem(R.id.clear_chat_history).setVisible(true);
            }
            if (!type.isReadOnly()) {
                final MenuItem blockItem = menu.findItem(R.id.block_user);
                final MenuItem reportItem = menu.findItem(R.id.report_user);

                // SMS rooms never show block or report. They may offer a tariff call instead.
                if (type == ElvavoChatType.SMS) {
                    blockItem.setVisible(false);
                    reportItem.setVisible(false);

                    if (canShowTariffCall()) {
                        menu.add(1100, 1140, 0, R.string.TARIFF_CALL)
                                .setIcon(R.drawable.chat_call_charged_white).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                } else {
                    blockItem.setVisible(true);
                    reportItem.setVisible(true);

                    if (chatMember != null) {
                        if (ManagedObjectFactory.UserProfile.isBlocked(chatMember.getJid())) {
                            blockItem.setTitle(R.string.profile_unblock);
                        } else {
                            blockItem.setTitle(R.string.block_user_chatroom);
                        }
                    }

                    // Orders start at -1. With video calling on, video gets order 0 and free call
                    // gets 1. With video off, free call gets 0.
                    int order = -1;
                    if (CallConfiguration.isVideoCallEnabled()) {
                        order += 1;
                        menu.add(1100, 1280, order, R.string.video_call)
                                .setIcon(R.drawable.video_call).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setEnabled(!CallManager.getInstance().hasActiveCall());
                    }

                    if (canShowFreeCall()) {
                        menu.add(1100, 1110, order + 1, R.string.ss_free_call)
                                .setIcon(R.drawable.chat_call_white).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
            }

            if (situationManager != null) {
                situationManager.resetText();
                situationManager.scheduleRefresh();
            }

            // The action bar is fetched lazily. If it is still null, the method returns before the
            // background refresh starts.
            if (actionBar == null) {
                actionBar = ((AppCompatActivity) getActivity()).h();
                if (actionBar == null) {
                    Log.wtf(logTag, "mActionBar is null!!!");
                    return;
                }
            }

            startBackgroundRefresh();

            if (chatRoom != null && chatRoom.getChatData().getType() == ElvavoChatType.GROUP) {
                activity.getMenuInflater().inflate(R.menu.chat_room_group_chat_menu, menu);
            }
        }
    }

    private void setupActionBar() {
        actionBar = ((AppCompatActivity) getActivity()).h();
        actionBar.d(true);
        actionBar.c(false);
        actionBar.c(R.drawable.ic_arrow_left_white_24dp);
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        final View customTitleBar = LayoutInflater.from(getContext()).inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(customTitleBar, layoutParams);
        customActionBarView = actionBar.a();

        titleText = (TextView) customActionBarView.findViewById(R.id.title_text);

        costTextLocal = (TextView) customActionBarView.findViewById(R.id.subtitle_text);
        situationScrollView = (HorizontalScrollView) customActionBarView.findViewById(R.id.toolbar_scroller);
        final ElvavoImageView avatarImageView = (ElvavoImageView) customActionBarView.findViewById(R.id.avatar_image_view);
        customActionBarView.findViewById(R.id.title_item).setOnClickListener(chatTypeClickListener);
        avatarImageView.setOnClickListener(chatTypeClickListener);
        this.thumbnailUpdater = new ChatRoomThumbnailUpdater(avatarImageView);
        this.thumbnailUpdater.setChatRoom(this.chatRoom);

        // A pending title is applied first. SYSTEM_TEAM rooms then override it with the admin box
        // title.
        if (hasPendingAction != null)
            titleText.setText(hasPendingAction);

        final ElvavoChatType type = this.chatRoom.getChatData().getType();

        if (type == ElvavoChatType.SYSTEM_TEAM) {
            titleText.setText(getString(R.string.ADMINBOX_TITLE));
        } else if (type == ElvavoChatType.SMS) {
            costTextLocal.setVisibility(View.GONE);
        }
    }

    /**
     * A busy call manager shows the in-call dialog and returns false. Blocked calls return false
     * without a dialog.
     */
    private boolean checkCallAllowed() {
        boolean callAllowed = false;
        if (CallManager.getInstance().isBusy()) {
            ElvavoDialogFactory.getInstance().createInCallDialog(getActivity()).show();
        } else if (!callsBlocked) {
            callAllowed = true;
        }
        return callAllowed;
    }

    /**
     * A tariff call needs a room, a non-empty phone number and the feature enabled. The room must
     * be one-to-one, not a system chat, and not the sender's own number, and the number must
     * parse. SMS rooms then qualify; other rooms need an active user with that phone number.
     */
    private boolean canShowTariffCall() {

        boolean enabled = false;
        if (chatRoom == null || chatRoom.getChatData() == null || TextUtils.isEmpty(phoneNumber)) {
            return enabled;
        }

        if (!ConfigUtils.isTariffCallEnabled()) {
            return enabled;
        }

        final ElvavoChatType type = chatRoom.getChatData().getType();
        if (type == ElvavoChatType.GROUP || type.isSystemChat() || isSameNumber(phoneNumber)) {
            return enabled;
        }

        final Phonenumber.PhoneNumber phoneNumber1 = PhoneUtil.toPhoneNumber(phoneNumber);
        if (phoneNumber1 == null) {
            return enabled;
        }
        final String parsedNumber = PhoneNumberUtil.a().d(phoneNumber1);

        if (TextUtils.isEmpty(parsedNumber)) {
            return enabled;
        }

        if (isEditing) {
            enabled = true;
        } else {
            IElvavoUser user = ManagedObjectFactory.ElvavoUser.getUserByPhone(phoneNumber);
            if (user != null && user.isActive()) {
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Free calls are never offered in SMS, group or SYSTEM_TEAM rooms, or to the sender's own
     * number.
     */
    private boolean canShowFreeCall() {
        boolean enabled = false;
        if (chatRoom == null || chatRoom.getChatData() == null || !ConfigUtils.isFreeCallEnabled()) {
            return enabled;
        }

        final ElvavoChatType type = chatRoom.getChatData().getType();
        if (isEditing || type == ElvavoChatType.GROUP || type == ElvavoChatType.SYSTEM_TEAM || isSameNumber(phoneNumber)) {
            return enabled;
        }

        enabled = true;

        return enabled;
    }

    private boolean isSameNumber(String phoneNumber) {
        return PhoneUtil.isSameNumber(this.senderPrefix, phoneNumber);
    }

    private void stopBubbleMedia() {
        ChatRoomAudioBubble.audioPlayer.stop();
        // The iTunes player is stopped and released. The audio bubble player is only stopped.
        ChatRoomITunesBubble.audioPlayer.stop();
        ChatRoomITunesBubble.audioPlayer.release();
    }

    @Override
    public void onElvavoServiceResume(IElvavoConnect elvavoConnect) {
        Log.info(logTag, "onElvavoServiceResume");
        this.presenceStorage = elvavoConnect.getPresenceStorage();
        this.presenceStorage.addPresenceListener(ChatRoomFragment.this);

        final Context context = getActivity();
        if (context != null) {
            // This registers on the activity context, not with LocalBroadcastManager, so onPause
            // removes it through unregisterBalanceReceiver. Each service resume registers it
            // again.
            context.registerReceiver(balanceUpdateReceiver, BalanceUtils.getBalanceFilter());
        }

        if (isVisible()) {
            if (isEditing) {
                updateBalanceDisplay();
            }
        }
        // The input bar is told about the service only while a message is being edited.
        if (isEditingMessage()) {
            inputBar.onServiceResumed();
            restoreInputState();
        }
    }

    @Override
    public void onElvavoServiceStop() {
        super.onElvavoServiceStop();
        if (isEditingMessage()) {
            inputBar.onServiceStopped();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Room-derived fields are set before refreshAll so that views and the menu are built for the
     * new room.
     */
    public void setChatRoom(ElvavoChatRoom room) {
        this.chatRoom = room;
        this.currentTheme = this.chatRoom.getTheme();
        roomId = chatRoom.getChatData().getRoomId();
        final ElvavoChatType type = room.getChatData().getType();
        // isEditing means "this is an SMS room" throughout the fragment.
        this.isEditing = (type == ElvavoChatType.SMS);

        if (type != ElvavoChatType.GROUP) {
            final List<ElvavoChatMember> members = room.getMembers();
            String jid;
            // The peer is the first member, or the owner when the member list is empty.
            if (members.size() >= 1) {
                jid = members.get(0).getJid();
            } else {
                jid = room.getOwner().getJid();
            }

            // SMS rooms take the phone number from the jid directly. Other rooms look it up from
            // the user store.
            if (isEditing) {
                phoneNumber = StringUtils.e(jid);
            } else {
                phoneNumber = ManagedObjectFactory.ElvavoUser.getPhoneNumber(jid);
            }
            // chatMember is left unchanged for group and SYSTEM_TEAM rooms and when there are no
            // members.
            if (type != ElvavoChatType.SYSTEM_TEAM) {
                final List<ElvavoChatMember> elvavoChatMemberList = this.chatRoom.getMembers();
                if (elvavoChatMemberList.size() > 0) {
                    this.chatMember = elvavoChatMemberList.get(0);
                }
            }
        }
        refreshAll();
    }

    public void showForwardPanel(boolean visible) {
        inputBar.setInputEnabled(!visible);
        mInfoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Send is re-evaluated because toggling the panel changes the input and selection state.
        inputBar.setSendEnabled(hasContentToSend());
        if (visible) {
            mInfoPanelContentImage.setVisibility(View.GONE);
            mInfoPanelContentType.setImageDrawable(ContextCompat.a(
                    this.getContext(), R.drawable.multi_forward_blue));
            // Names are looked up off the main thread and the labels are set on the main thread.
            // pendingMessages must be non-null and non-empty when visible is true; index 0 is read
            // when there is one message.
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // A set removes duplicate names, so a sender with several messages appears
                    // once, in no fixed order. Senders with neither a user nor a profile are left
                    // out.
                    final Set<String> displayNames = new HashSet<>();
                    for (int i = 0; i < pendingMessages.length; i++) {
                        String sender = pendingMessages[i].getSender();
                        DBElvavoUser user = ManagedObjectFactory.ElvavoUser.getUser(sender);
                        if (user != null) {
                            displayNames.add(user.getDisplayName());
                        } else {
                            DBUserProfile profile = ManagedObjectFactory.UserProfile.getProfile(sender);
                            if (profile != null) {
                                displayNames.add(profile.getName());
                            }
                        }
                    }
                    final String senderText = TextUtils.join(", ", displayNames);
                    // For 3 messages the subtitle is the count string with 3. For 1 message it is
                    // that message's summary.
                    final String typeText = pendingMessages.length > 1 ? getString(R.string.number_forwarded_messages, pendingMessages.length) :
                            ChatRoomUtil.getMessageSummary(getContext(), pendingMessages[0]);

                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while the lookup ran, so labels
                            // are set only while it is still added.
                            if (ChatRoomFragment.this.isAdded()) {
                                mInfoPanelContentTitle.setText(senderText);
                                mInfoPanelContentSubTitle.setText(typeText);
                            }
                        }
                    });
                }
            });
        }
    }

    // Sending is possible when there is non-blank text or messages are selected for forwarding
    private boolean hasContentToSend() {
        return !TextUtils.isEmpty(StringUtil.trimWhitespace(mEditText.getText().toString())) || hasSelectedMessages();
    }

    public void forwardSelectedMessages() {
        // Nothing happens when no messages are selected. After forwarding, the input state is
        // reset.
        if (hasSelectedMessages()) {
            for (ElvavoMessage message : pendingMessages) {
                this.chatRoom.forwardMessage(message);
            }
            resetInputState();
        }
    }

    /**
     * Order matters: profiles, receivers and counts come before views, then the room and service.
     * The menu is invalidated last so onPrepareOptionsMenu rebuilds it for this room. An attached
     * activity is required.
     */
    protected void refreshAll() {
        loadMissingUserProfiles();
        initReceivers();
        loadMessageCounts();
        setupViews();
        initChatRoom();
        setupChatRoomService();
        getActivity().invalidateOptionsMenu();
    }
}
