package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.listener.IElvavoRosterListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.connect.object.IMessageViewListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ReplyContent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexShareBroadcastReceiver;
import com.elvavo.elvavo.im.share.itunes.ITunesItem;
import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.im.share.utility.ITunesUtils;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareBroadcastReceiver;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.multiplemediaselect.SelectMediaBroadcastReceiver;
import com.elvavo.elvavo.multiplemediaselect.multimediaedit.MultiMediaEditActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.ScrollToButtonHandler;
import com.elvavo.elvavo.utils.asset.AssetPlayer;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.extended.InterceptFrameLayout;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.ElvavoRunnable;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

/**
 * Chat room screen. It serves as the listener for presence, room, message-view, input-bar,
 * share-panel, navigation, back-press and window callbacks. Most of those callbacks post messages
 * to uiHandler instead of touching views directly.
 */
public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener,
        IElvavoPresenceListener, IChatRoomListener,
        ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener, EmoticonInputController.Listener,
        SharePanelOnItemClickListener, IElvavoPath,
        FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate,
        ShareMediaController.Adapter, ShareMediaController.Callback {

    static final String logTag = ChatRoomFragment.class.getSimpleName();

    /**
     * Static, so one map is shared by every instance of this fragment and outlives any single chat
     * room.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();

    /**
     * Static single-thread executor shared by all instances. Submitted tasks run one at a time, in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static and concurrent, so entries survive across fragment instances and can be offered from
     * other threads.
     */
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
    private static String pendingRoomId = null;

    private static int firstLoadMsgCount = -1;
    private static int lastScrollIndex = -1;

    private InputMethodManager inputMethodManager;
    private ActionBar actionBar;
    private View customActionBarView;
    private ExecutorService messageExecutor;
    private ShareMediaController shareMediaController;
    private ChatMessageActionMode actionMode;
    private EditMessageActionMode editActionMode;
    private boolean isKeyboardShown;
    private boolean isShareViewShown;
    private AlertDialog alertDialog;
    private String roomId, phoneNumber;
    private String roomName;
    private ChatRoomThumbnailUpdater thumbnailUpdater;

    private int loadMoreCount;
    private boolean canLoadMore;
    private boolean isLoadingMore;
    private boolean isEditing;
    private boolean isReady;

    private boolean callsBlocked = false;
    private boolean canSendMessage;

    private boolean firstLoadPending = false;

    private long lastTypingTime;

    private AttachmentsPanel attachmentsPanel;

    protected Map<String, String> attributes = null;
    protected String draftText2 = null;
    private ReplyMessage replyMessage;
    private String editingMessageId;
    /**
     * Audio message ids are appended by onIncomingMessage only while the queue already holds ids.
     * An id is never added twice.
     */
    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
    private Map<String, Future> pendingFutures = new HashMap<>();
    /**
     * One permit with fairness on, so at most one holder at a time and waiting callers are granted
     * in arrival order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    /**
     * Read by the message-view callbacks to compare timestamps. Because it is volatile, a replaced
     * list is visible to readers on other threads.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<>();
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private boolean autoScroll = true;

    private LinkedBlockingDeque<String> messageIds = null;

    private LinkedBlockingDeque<String> pendingMessageIds;

    private HashMap<String, ReplyContent> replyContents;

    private WeakReference<ChatRoomBubble> contextBubbleRef;
    private WeakReference<ChatRoomBubble> firstBubbleRef;

    // Floating action button to scroll chat list to bottom
    private ScrollToButtonHandler scrollToButtonHandler;

    private long anchorTime = -1L;
    private int anchorIndex = 0;
    private int scrollOffset = 0;
    private ChatRoomSituationManager situationManager;
    private boolean isEphemeralMode;
    private String pendingActionId;

    private Bundle savedState;

    private AssetPlayer assetPlayer;

    private String currentTheme = "";

    private View activeLayer;
    private View contentView;
    private View emptyView;
    private View situationView;
    private View footerView;
    private TextView titleView;
    private TextView subtitleView;
    private Menu optionsMenu;
    private String draftText;
    private boolean isDynamicLayerShown;
    private ElvavoPresenceStorage presenceStorage;
    private ProfileListener profileListener;
    private LoadMsgsType loadType;

    private BroadcastReceiver chatRoomReceiver;
    private BroadcastReceiver statusReceiver;

    private DBChatMessageView messageView;

    private ElvavoProgressDialog progressDialog;
    private Fragment childFragment;
    private WindowCallbackDelegate windowCallbackDelegate;
    private Unbinder unbinder;
    private Dialog dialog;

    List<UserInfo> participants;
    boolean participantsLoaded;

    ElvavoChatRoom chatRoom;
    ElvavoChatMember chatMember;
    private ElvavoMessage[] pendingMessages;

    private boolean consumeTouch;

    /**
     * Static with a weak reference so queued messages do not keep a destroyed fragment reachable.
     * Messages that arrive after the fragment is gone or detached are logged and dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChatRoomFragment> fragmentRef;

        public MyHandler(ChatRoomFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final ChatRoomFragment fragment = fragmentRef.get();
            // isAdded() also filters out a fragment that still exists but is no longer attached to
            // an activity.
            if (fragment != null && fragment.isAdded()) {
                fragment.handleMessage2(msg);
            } else {
                Log.info(logTag, "ChatRoomFragment has been released from view.");
            }
        }
    }

    /**
     * Every field is a String, so an instance can be serialized without further work.
     */
    private static class ReplyMessage implements Serializable {
        final String messageId;
        final String content;
        final String imageUri;
        final String recordId;
        final String senderName;

        ReplyMessage(String messageId, String content, String imageUri, String recordId, String senderName) {
            this.messageId = messageId;
            this.content = content;
            this.imageUri = imageUri;
            this.recordId = recordId;
            this.senderName = senderName;
        }
    }

    private BroadcastReceiver presenceReceiver;

    IElvavoRosterListener rosterListener;

    /**
     * Ordinals of these constants travel as arg1 of message 1180. Reordering or inserting
     * constants changes the value sent for each kind of update.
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

    // All layout components
    @BindView
    InterceptFrameLayout mInterceptFrameLayout;
    @BindView
    FrameLayout mChatListParent;
    @BindView
    ImageView mChatRoomBg;
    @BindView
    ExEditText mEditText;
    @BindView
    LoadMoreTopListView mListView;
    @BindView
    ViewStub mEmptyStubView;
    @BindView
    FloatingActionButton mScrollToButton;
    @BindView
    LinearLayout mSmsPanel;
    @BindView
    TextView mCountMsg;
    @BindView
    TextView mBalanceCost;
    @BindView
    TextView mBalanceCostLocal;
    @BindView
    TextView mRealTimeSmsCost;
    @BindView
    TextView mRealTimeSmsCostLocal;
    @BindView
    ImageView mBalanceIcon;
    @BindView
    LinearLayout mMessageContent;
    @BindView
    FrameLayout mEditBgPanel;
    @BindView
    LinearLayout mInfoPanel;
    @BindView
    ElvavoImageView mInfoPanelContentImage;
    @BindView
    ImageView mInfoPanelContentType;
    @BindView
    TextView mInfoPanelContentTitle;
    @BindView
    TextView mInfoPanelContentSubTitle;
    @BindView
    Space mIconsPanelSpace;
    @BindView
    FrameLayout mDynamicLayer;
    @BindView
    MultiTabHost mShareViewPanel;
    @BindView
    FrameLayout mTutorialLayer;
    @BindView
    FrameLayout mTutorialEventLayerFrameLayout;
    @BindView
    View mUnknownUserView;
    private HorizontalScrollView situationScrollView;

    private InputBar inputBar;

    private EmoticonInputController emoticonController;

    private ProgressListener progressListener;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts received before the room is ready are ignored, not deferred.
            if (isReady) {
                refreshChatRoom();
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * fragment. All uiHandler messages are handled there.
     */
    Handler uiHandler = new MyHandler(this);

    private AttachmentsPanel.AttachmentsPanelActionDelegate attachmentsActionDelegate = new AttachmentsPanel.AttachmentsPanelActionDelegate() {
        @Override
        public void onCameraClicked() {
            shareMediaController.takePhoto();
            attachmentsPanel.hide();
        }

        @Override
        public void onGalleryClicked() {
            shareMediaController.pickFromGallery();
            attachmentsPanel.hide();
        }

        @Override
        public void onVideoClicked() {
            shareMediaController.recordVideo();
            attachmentsPanel.hide();
        }

        @Override
        public void onYoutubeClicked() {
            // During a call this returns early, so the panel stays open and the action bar is not
            // updated.
            if (CallUtils.isInCall(getActivity()))
                return; // Unable to perform the action during the call

            // Assumes the host activity is MainActivity. Any other host makes this cast throw.
            MainActivity activity = (MainActivity) getActivity();
            activity.getNavigationManager().newTransaction()
                    .open(FragmentInfo.YOUTUBE_SHARE)
                    .withProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void processFragment(Fragment fragment, FragmentInfo fragmentInfo) {
                            fragment.setArguments(YoutubeShareFragment.createArguments(getRoomCacheKey(), 0, roomId));
                        }
                    })
                    .commit();

            attachmentsPanel.hide();
            updateActionBarState();
        }

        @Override
        public void onITunesClicked() {
            MainActivity activity = (MainActivity) getActivity();
            if (CallUtils.isInCall(activity))
                return; // Unable to perform the action during the call

            activity.getNavigationManager().newTransaction()
                    .open(FragmentInfo.ITUNES_SHARE)
                    .withProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void processFragment(Fragment fragment, FragmentInfo fragmentInfo) {
                            ((ITunesPagerFragment) fragment).setup(chatRoom, 0.0D, 0.0D, getReplyRecordId());
                        }
                    }).commit();

            attachmentsPanel.hide();
            updateActionBarState();
        }

        @Override
        public void onCloseClicked() {
            attachmentsPanel.hide();
            updateActionBarState();
        }

        @Override
        public void onOpened() {
            attachmentsPanel.show(getAttachButton());
        }

        @Override
        public void onLayoutChanged() {
            attachmentsPanel.show(getAttachButton());
        }

        @Override
        public void onDocumentClicked() {
            shareMediaController.pickDocument();
            attachmentsPanel.hide();
        }
    };

    private Intent pendingIntent = new Intent();
    private int mediaRequestCode = 114;

    private ChatRoomAdapter chatAdapter;

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onVideoShareBroadcast(intent);
        }
    };
    private SelectMediaBroadcastReceiver selectMediaReceiver = new SelectMediaBroadcastReceiver() {
        @Override
        public void onMediasSelected(String roomId, ArrayList<MediaObject> medias) {
            // Selection broadcasts may be delivered to any registered chat room. Only the matching
            // room, and only while attached, opens the editor.
            if (ChatRoomFragment.this.roomId.equals(roomId) && getActivity() != null) {
                Intent intent = new Intent(getActivity(), MultiMediaEditActivity.class);
                intent.putExtra("selected_items", medias);
                intent.putExtra("edit_room_id", roomId);
                intent.putExtra("com.elvavo.elvavo.open_slide_menu",
                        MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
                getActivity().startActivity(intent);
            }
        }
    };

    private ZalnomexShareBroadcastReceiver zalnomexShareReceiver = new ZalnomexShareBroadcastReceiver() {
        @Override
        public void onZalnomexSelected(int width, int height, String url, String thumbnailUrl) {
            shareZalnomex(width, height, url, thumbnailUrl);
        }
    };

    private YoutubeShareBroadcastReceiver youtubeShareReceiver = new YoutubeShareBroadcastReceiver() {
        @Override
        public void onYoutubeItemSelected(Context context, Intent intent, YoutubeItem item) {
            shareYoutubeItem(item);
        }
    };

    private final BroadcastReceiver itunesShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MainActivity) getActivity()).returnToChatRoom(roomId);
            ITunesItem item = (ITunesItem) intent.getSerializableExtra("iTunesItemSelectedExtra");
            sendMessage(IM800Message.MessageContentType.itunes, ITunesUtils.toMessageContent(item));
        }
    };

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissActionModes();
        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no room loaded a tap does nothing. Group rooms open room info, system-team
            // rooms open nothing, and all others open the contact profile.
            if (chatRoom != null) {
                ElvavoChatType type = chatRoom.getChatRoomInfo().getChatType();
                if (ElvavoChatType.GROUP == type) {
                    openChatRoomInfo();
                } else if (ElvavoChatType.SYSTEM_TEAM != type) {
                    openContactProfile();
                }
            }
        }
    };

    private ElvavoRunnable roomNameRunnable = new ElvavoRunnable() {
        @Override
        public void run() {
            if (chatRoom != null) {
                String name = chatRoom.getDisplayName();
                // The display name is passed as message 1080 so the title update happens on
                // uiHandler's thread.
                uiHandler.obtainMessage(1080, name).sendToTarget();
            }
        }
    };

    // Handles permission results that are broadcast while this chat room is the current fragment
    private BroadcastReceiver permissionResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are broadcast to every registered receiver. Only the fragment that is
            // currently shown acts on them.
            if (getActivity() != null
                    && ((MainActivity) getActivity()).getCurrentFragment() == ChatRoomFragment.this) {
                int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
                boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result",
                        false);
                // Request code 106 is forwarded whether or not permission was granted. Codes 108,
                // 109 and 110 act only on a grant, and 109 and 110 show an explanation dialog when
                // denied. Any other code is passed to the share controller only when granted.
                switch (requestCode) {
                    case 106:
                        inputBar.onPermissionResult(granted);
                        break;
                    case 108:
                        if (granted && shouldDisplayOptionsMenu()) {
                            startContactTask();
                        }
                        break;
                    case 109:
                        if (granted) {
                            downloadAttachment();
                            // Breaking inside the if skips the denial dialog below.
                            break;
                        }
                        ElvavoDialogFactory.getInstance()
                                .createMessageDialog(getContext(), 0,
                                        com.welvetra.wispiapp.R.string.permission_file_downloading).show();
                        break;
                    case 110:
                        if (granted) {
                            saveToGallery();
                            break;
                        }
                        ElvavoDialogFactory.getInstance()
                                .createMessageDialog(getContext(), 0,
                                        com.welvetra.wispiapp.R.string.permission_save_to_gallery).show();
                        break;
                    default:
                        if (granted) {
                            shareMediaController.onPermissionGranted(requestCode);
                        }
                        break;
                }
            }
        }
    };

    private IMessageViewListener messageViewListener = new IMessageViewListener() {

        @Override
        public void onOutgoingMessage(DBChatMessage message, IMessageListener.MessageEvent event) {
            // Removed messages produce no UI update at all.
            if (message.isRemoved()) {
                return;
            }
            Log.info(logTag, "<IMessageViewListener> onOutgoingMessage - " + event);
            // A message counts as latest if its action status is IDLE, if nothing is loaded, or if
            // it is not older than the last loaded message. For example, with the last holder at
            // timestamp 1000, a message at 1000 is latest and one at 999 is not.
            final boolean isLatestMessage =
                    message.getActionStatus() == IM800Message.ActionStatus.IDLE ||
                            messageHolders.isEmpty() ||
                            message.getTimestamp() >= messageHolders
                                    .get(messageHolders.size() - 1).messageView.getMessage().getTimestamp();

            int type;
            // A Normal event with a changed messageId is treated as a newly sent message. Every
            // other outgoing event is treated as an update to an existing one.
            if (event == IMessageListener.MessageEvent.Normal && message.hasChanged("messageId")) {
                // Media messages still marked INVALID are shown as delivering. The status change
                // is applied to the result of copy(), not to the received object.
                if (message.getContentType().isMediaType()
                        && message.getStatus() == IM800Message.MessageStatus.INVALID) {
                    message = message.copy();
                    message.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                }
                // When the message is not the latest, ACTION_UPDATE is sent instead of OUTGOING.
                // The two values arrive as different arg1 values.
                type = addMessageType(LoadMsgsType.OUTGOING, isLatestMessage);
                uiHandler.obtainMessage(1180, type, -1, message).sendToTarget();
            } else {
                type = addMessageType(LoadMsgsType.UPDATE_MESSAGE, isLatestMessage);
                uiHandler.obtainMessage(1180, type, -1, message).sendToTarget();
            }
        }

        @Override
        public void onIncomingMessage(DBChatMessage message, IMessageListener.MessageEvent event) {
            if (message.isRemoved()) {
                Log.error(logTag, "DB Chat Message was removed. Return!");
                return;
            }
            // Group read-receipt bookkeeping changes are dropped here, so they never reach
            // uiHandler.
            if (isGroupReceiptStatusChange(message)) {
                Log.error(logTag, "Group Receipt Status changes. Return!");
                return;
            }

            Log.info(logTag, "<IMessageViewListener> onIncomingMessage - " + event);
            if (event == IMessageListener.MessageEvent.Normal) {
                Log.info(logTag, "<IMessageViewListener> body = " + message.getBody());
                // Message 1230 and audio queueing are only triggered while
                // shouldDisplayOptionsMenu() is true. The message is still posted below either
                // way.
                if (shouldDisplayOptionsMenu()) {
                    if (message.getContentType() == IM800Message.MessageContentType.ephemeral
                            || message.getContentType() == IM800Message.MessageContentType.animation
                            || message.getContentType() == IM800Message.MessageContentType.voice_sticker) {
                        uiHandler.obtainMessage(1230,
                                ManagedObjectFactory.ChatMessageView.getByMessageId(message.getMessageId()))
                                .sendToTarget();
                    } else if (message.getContentType() == IM800Message.MessageContentType.audio
                            && !audioQueue.isEmpty()
                            && !audioQueue.contains(message.getMessageId())) {
                        audioQueue.add(message.getMessageId());
                    }
                }
                // Incoming Normal messages always send INCOMING_MSG. Unlike outgoing messages, no
                // timestamp check chooses ACTION_UPDATE here.
                uiHandler.obtainMessage(1180,
                        LoadMsgsType.INCOMING_MSG.ordinal(), -1, message).sendToTarget();
            } else {
                uiHandler.obtainMessage(1180,
                        LoadMsgsType.UPDATE_MESSAGE.ordinal(), -1, message).sendToTarget();
            }

        }

        @Override
        public void onMessageViewChanged(DBMediaItem mediaItem) {
            Log.info(logTag, "<IMessageViewListener> onMessageViewChanged");
            // Here obj is a DBMediaItem, not a DBChatMessage, even though arg1 is UPDATE_MESSAGE
            // like for message updates.
            uiHandler.obtainMessage(1180,
                    LoadMsgsType.UPDATE_MESSAGE.ordinal(), -1, mediaItem).sendToTarget();
        }

        // The parameter shadows the autoScroll field. Only the passed value decides the result,
        // and false always yields ACTION_UPDATE.
        private int addMessageType(LoadMsgsType type, boolean autoScroll) {
            return autoScroll ? type.ordinal() : LoadMsgsType.ACTION_UPDATE.ordinal();
        }

        // Only groupchat messages can match. It matches when read status is 2 and both
        // recipientRead and readJidSet changed, or when read status is 1 and readJidSet changed.
        // && binds tighter than ||, so the second condition needs no extra brackets.
        private boolean isGroupReceiptStatusChange(DBChatMessage message) {
            if (message.getType() == IM800Message.MessageType.groupchat) {
                if ((message.getReadStatus() == 2
                        && message.hasChanged("recipientRead")
                        && message.hasChanged("readJidSet"))
                        || message.getReadStatus() == 1
                        && message.hasChanged("readJidSet")) {
                    return true;
                }
            }
            return false;
        }

    };
}
