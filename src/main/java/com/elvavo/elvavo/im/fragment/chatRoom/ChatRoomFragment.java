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
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.text.TextUtilsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import butterknife.ButterKnife;
import com.google.common.base.Strings;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.im.ui.inputbar.InputBarImpl;
import com.elvavo.elvavo.im.ui.inputbar.InputBarView;
import com.elvavo.elvavo.im.ui.inputbar.RecordListener;
import com.elvavo.elvavo.im.ui.sharepanel.RecentsProvider;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.call.CallActionBar;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.utils.MediaHelper;
import java.io.File;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.call.CallConfiguration;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAudioBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomITunesBubble;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import org.jivesoftware.smack.util.StringUtils;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import com.m800.sdk.IM800Room;
import com.elvavo.database.ElvavoTable;
import com.elvavo.elvavo.camera.video.VideoShareService;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.multiplemediaselect.SingleMediaPreview.MediaPreviewActivity;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.utils.UserProfileManager;
import java.util.Date;
import android.widget.Toast;
import com.google.common.collect.Lists;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.camera.video.VideoProcessingHelper;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.mediagallery.SharedMediaActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.ShareMediaCheckedItemsSet;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.ui.contacts.BlockUserHelper;
import com.elvavo.elvavo.ui.contacts.ReportUserHelper;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.type.ElvavoError;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import butterknife.OnClick;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.elvavo.im.ui.TabObjectBase;
import com.elvavo.elvavo.im.ui.sharepanel.ChatRoomSharePanelTabFactory;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.utils.ResponsiveUiHelper;
import com.elvavo.elvavo.widget.extended.InterceptMode;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.utils.ContactUtils;
import java.util.Iterator;
import android.widget.PopupWindow;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.DBSocialContact;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardCancelListener;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.elvavo.elvavo.utils.PlaybackUtils;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.audio.AudioUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoStringUtils;
import java.net.URI;
import android.graphics.Rect;
import com.google.android.gms.maps.model.LatLng;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.improve.LoadObjectType;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.notification.ElvavoNotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.utils.RateTableManager;
import com.elvavo.elvavo.utils.ImageUtils;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import android.animation.ValueAnimator;
import android.support.v7.view.ActionMode;
import android.view.Window;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.elvavo.dialog.DeleteDialogClickListener;
import com.elvavo.elvavo.ui.chatlist.ChatsAndChannelsPagerFragment;
import com.elvavo.elvavo.utils.shortcut.LauncherShortcutHelper;
import com.elvavo.database.ManagedObject;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.utils.ChatRoomUtil.ChatBubbleOption;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener,
        IElvavoPresenceListener, IChatRoomListener,
        ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener, EmoticonInputController.Listener,
        SharePanelOnItemClickListener, IElvavoPath,
        FragmentNavigationManager.FragmentProcessor, MainActivity.IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate,
        ShareMediaController.Adapter, ShareMediaController.Callback {

    /**
     * Tag for every Log call here, including the calls from the static MyHandler, which can only
     * reach static members of the fragment.
     */
    static final String logTag = ChatRoomFragment.class.getSimpleName();

    /**
     * Static, so ephemeral popup tasks are shared by every instance of this fragment and keyed by
     * message id. saveBytes resumes an existing task for the same id instead of building another
     * popup, onBackPressed lets each task claim the back press, and handleTouchEvent pauses all of
     * them when a touch ends or is cancelled.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<String, ShowEphemeralTask>();

    /**
     * Single-thread executor shared by all instances. downloadAudio submits the start of each
     * audio download here, so starts run one after another in submission order, and pendingRoomId
     * names the one the executor started most recently.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Message ids whose download task is queued on executor but has not run yet. The task removes
     * its own id when it starts, openEmbeddedUrl removes it on cancel, and isAvailable reports an
     * id as available while it is here or equal to pendingRoomId.
     */
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Message id of the audio download most recently started by the executor task.
     * AudioDownloadListener clears it on success or failure, the task clears it when starting the
     * download throws, and openEmbeddedUrl clears it when that id is cancelled.
     */
    private static String pendingRoomId = null;

    /**
     * Static message counts shared by every instance, with -1 meaning unset. loadMessageCounts
     * reads them from manifest metadata only while either is not positive, and falls back to 50
     * for the first load and 20 for each load-more.
     */
    private static int firstLoadMsgCount = -1;
    private static int lastScrollIndex = -1;

    /**
     * Obtained in initReceivers from the activity. setupChatRoomService and setSoftInputVisible
     * use it to hide or show the keyboard for mEditText, and setSoftInputVisible does nothing
     * while it is still null.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Set by setupActionBar. onPrepareOptionsMenu sets it to null when there is no activity and
     * looks it up again when it is missing.
     */
    private ActionBar actionBar;
    private View customActionBarView;
    /**
     * A new single-thread executor is made by every setupViews call and shut down in onDestroyView
     * while a room is set.
     */
    private ExecutorService messageExecutor;
    /**
     * Built in onCreate with this fragment as its adapter and callback. It owns the camera,
     * gallery, video and document pickers, writes its state into the bundle from buildSavedState,
     * reads it back in onCreate, and gets the first chance to consume every activity result.
     */
    private ShareMediaController shareMediaController;
    /**
     * Multi-select mode for message bubbles. startSelection creates it on a long press and
     * restoreSelectionState rebuilds it from saved ids; the object outlives the system mode, so
     * its selection can still be saved and restored after the bar closes.
     */
    private ChatMessageActionMode actionMode;
    /**
     * Inline edit mode for one message, created in editMessage; its presence decides whether
     * buildSavedState stores editMessageId.
     */
    private EditMessageActionMode editActionMode;
    private boolean isKeyboardShown;
    private boolean isShareViewShown;
    private AlertDialog alertDialog;
    /**
     * roomId is set by setChatRoom or restored in onCreate from the saved state. phoneNumber is
     * the other party's number, derived in setChatRoom for non-group rooms and checked by the
     * tariff call and free call menu logic.
     */
    private String roomId, phoneNumber;
    private String roomName;
    /**
     * Loads the avatar in the custom action bar; onPause pauses it and initChatRoom resumes it at
     * its end.
     */
    private ChatRoomThumbnailUpdater thumbnailUpdater;

    /**
     * Incremented by updateLoadCounter for each LOAD_MORE request.
     */
    private int loadMoreCount;
    /**
     * Copied from the canLoadMore extra of each 1250 handler message. While true, the list's
     * load-more callback posts LOAD_MORE, and updateMessageAdapter keeps setAllIsLoaded false so
     * the list keeps offering older messages.
     */
    private boolean canLoadMore;
    private boolean isLoadingMore;
    /**
     * True exactly when the room type is SMS, as set in setChatRoom. It switches on SMS behaviour:
     * cost and balance display, the blocked-send check in onSend, draft prefix stripping in
     * onPause, tariff call eligibility, and it turns off read marking, free calls and message
     * editing.
     */
    private boolean isEditing = false;
    private boolean isReady;

    /**
     * checkCallAllowed refuses every call while this is true.
     */
    private boolean callsBlocked = false;
    /**
     * Whether the balance covered the SMS cost last computed by updateSmsCost; onSend shows the
     * blocked dialog instead of sending in an SMS room while it is false.
     */
    private boolean canSendMessage;

    /**
     * Set in onPause. The next setupChatRoomService then posts a FIRST_LOAD so messages that
     * arrived while paused are loaded, and initChatRoom skips its ephemeral tutorial check while
     * it is set.
     */
    private boolean firstLoadPending = false;

    private long lastTypingTime;

    private AttachmentsPanel attachmentsPanel;

    /**
     * Latest room attributes delivered through onAttributesUpdated.
     */
    protected Map<String, String> attributes = null;
    /**
     * Latest draft text delivered through onDraftTextChanged.
     */
    protected String inputDraftText = null;
    /**
     * Message the user is replying to. Its recordId is attached to every send through
     * getReplyRecordId; it is saved as a Serializable in the state bundle; resetInputState,
     * editMessage and the info panel cancel button clear it.
     */
    private ReplyMessage replyMessage;
    private String editingMessageId;
    /**
     * Message ids of audio bubbles to play in order. The head is what isDownloading reports;
     * resetAudioQueue fills it from a starting message, drainAudioQueue advances it, onPause
     * empties it, and a failed download clears it so the sequence stops.
     */
    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Maps a message id to its running download future. downloadAudio skips ids already present so
     * a message is not fetched twice, openEmbeddedUrl cancels through it, and entries are removed
     * on success, failure or a start error. It is wrapped with Collections.synchronizedMap since
     * the executor thread and download callbacks update it.
     */
    private Map<String, Future> pendingFutures = Collections.synchronizedMap(new HashMap<String, Future>());
    /**
     * One fair permit; clearFocusedView holds it while it compares and clears openPanel.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    /**
     * Holders backing the chat adapter. handleLoadRequest replaces messages and re-sorts entries
     * in place, removeMessage deletes from it, findMessageView and findMessageHolder scan it from
     * the end, and the 1200, 1250 and 1270 handler cases pass it to updateMessageAdapter. Declared
     * volatile so a reassigned list is visible to other threads.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<MessageHolder>();
    /**
     * Set by onRoomLoading. While set, onPause leaves situationManager active instead of resetting
     * and dropping it.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private boolean autoScroll = true;

    /**
     * Ids bounding the range used by the read marker. setLoadAnchor replaces the whole deque,
     * getFirstMessageId and getLastMessageId read its ends, and openBrowser drops a removed id and
     * moves anchorTime to the next one's timestamp.
     */
    private LinkedBlockingDeque<String> messageIds = null;

    /**
     * Selected ids waiting for messages to load, filled from saved state by restoreSelection or
     * from a cancelled forward. restoreSelectionState consumes and clears it together with
     * replyContents.
     */
    private LinkedBlockingDeque<String> pendingMessageIds;

    /**
     * Reply content for each id in pendingMessageIds; restoreSelection discards both when their
     * counts differ.
     */
    private HashMap<String, ReplyContent> replyContents;

    /**
     * Weak references to bubbles waiting for storage permission, so a bubble dropped from the list
     * is not kept alive by a pending request. onOpenMediaRequested fills contextBubbleRef before
     * request 110 and onSaveMediaRequested fills firstBubbleRef before request 109.
     */
    private WeakReference<ChatRoomBubble> contextBubbleRef;
    private WeakReference<ChatRoomBubble> firstBubbleRef;

    // Floating action button to scroll chat list to bottom
    private ScrollToButtonHandler scrollToButtonHandler;

    /**
     * Timestamp the read marker is anchored to, with -1 meaning none. setLoadAnchor sets it
     * together with anchorIndex, and openBrowser moves it when the first anchored message is
     * removed.
     */
    private long anchorTime = -1L;
    private int anchorIndex = 0;
    private int scrollOffset = 0;
    /**
     * Drives the action bar subtitle through onChatRoomSituationUpdate and receives the local
     * COMPOSING and ACTIVE states. initChatRoom creates it for non-SMS rooms; onPause deactivates
     * and drops it unless a room load is running.
     */
    private ChatRoomSituationManager situationManager;
    /**
     * Set in onPrepareOptionsMenu when the room's options menu should not show, and cleared, with
     * roomId registered again as the current chat room, once the menu may show again.
     */
    private boolean isEphemeralMode = false;
    private String pendingActionId;

    /**
     * Snapshot from buildSavedState taken in onDestroyView while the list is still bound;
     * onSaveInstanceState uses it when present, because mListView cannot be read once the view is
     * gone.
     */
    private Bundle savedState;

    /**
     * Created on first use by playAsset and released in onDestroy.
     */
    private AssetPlayer assetPlayer;

    /**
     * Theme applied to the room. setupChatRoomViews sets it by room type, onThemeChanged replaces
     * it, and checkThemeChange applies a theme only when chatRoom reports a non-null one different
     * from this.
     */
    private String currentTheme = "";

    /**
     * Overlay most recently filled by showTutorialLayout. playAsset compares it with mDynamicLayer
     * to choose which layer hideOverlayLayers clears.
     */
    private View activeLayer;
    private View contentView;
    private View emptyView;
    private View situationView;
    private View footerView;
    private TextView titleView;
    private TextView subtitleView;
    private Menu optionsMenu;
    protected String draftText = null;

    /**
     * Set once a tutorial overlay is shown. playAsset clears overlays first while it is true, and
     * initChatRoom clears the tutorial layer before showing the ephemeral tutorial.
     */
    private boolean isDynamicLayerShown = false;
    /**
     * Taken from the connection in onElvavoServiceResume, where this fragment registers as a
     * presence listener; onDestroyView unregisters it and onDestroy drops the reference.
     */
    private ElvavoPresenceStorage presenceStorage;
    /**
     * Created in initReceivers, added to ManagedObjectContext for user profile changes in
     * setupChatRoomService and removed in onPause.
     */
    private ProfileListener profileListener;
    /**
     * Load type from the most recent 1250 message. The delayed 1200 refresh reuses it, so a
     * throttled update is applied with the last type received.
     */
    private LoadMsgsType loadType;

    private BroadcastReceiver chatRoomReceiver;
    private BroadcastReceiver statusReceiver;

    /**
     * Audio message waiting on permission request 108; downloadAudio reads it, together with
     * progressListener, when the grant arrives.
     */
    private DBChatMessageView messageView;

    /**
     * Created in onCreate and dismissed in onDestroyView.
     */
    private ElvavoProgressDialog progressDialog;
    private Fragment childFragment;
    /**
     * Wraps the activity's window callback while an action mode is active; installWindowCallback
     * sets it and restoreWindowCallback puts the original callback back.
     */
    private WindowCallbackDelegate windowCallbackDelegate;
    /**
     * ButterKnife binding made in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Dialog shown through showDialog. showDialog dismisses the previous one before showing
     * another, and onPause dismisses it.
     */
    private Dialog dialog;

    /**
     * Users behind the unknown-user banner; the banner's block button acts on the whole list and
     * addElvavoFriend uses the first entry.
     */
    List<UserInfo> participants;
    boolean participantsLoaded;

    /**
     * Room shown by this fragment. Most methods assume it is set; setChatRoom assigns it and
     * onCreate restores it from a saved roomId.
     */
    ElvavoChatRoom chatRoom;
    /**
     * Other party in a one-to-one room, taken as the first member in setChatRoom.
     * onParticipantClick replaces it with the tapped participant before its call or chat action
     * runs.
     */
    ElvavoChatMember chatMember;
    /**
     * Messages staged for forwarding. hasSelectedMessages checks it, showForwardPanel lists their
     * senders, forwardSelectedMessages sends them, and resetInputState or the info panel cancel
     * button clears it.
     */
    private ElvavoMessage[] pendingMessages;

    /**
     * Returned by the touch listener on mInterceptFrameLayout. saveBytes sets it while an
     * ephemeral popup is held, and handleTouchEvent resets it when the touch ends or is cancelled.
     */
    private boolean consumeTouch;

    private BroadcastReceiver presenceReceiver;

    IElvavoRosterListener rosterListener;

    @BindView(R.id.content_frame_layout)
    InterceptFrameLayout mInterceptFrameLayout;
    @BindView(R.id.chat_room_list_parent)
    FrameLayout mChatListParent;
    @BindView(R.id.chat_room_background)
    ImageView mChatRoomBg;

    @BindView(R.id.chat_edit_text)
    ExEditText mEditText;

    /**
     * Chat list; onViewCreated gives it a LinearLayoutManager that stacks from the end, so a short
     * history sits at the bottom next to the input.
     */
    @BindView(R.id.chat_room_list)
    LoadMoreTopListView mListView;
    /**
     * Inflated by setEmptyViewVisible the first time the empty view is needed.
     */
    @BindView(R.id.chat_room_empty_stub)
    ViewStub mEmptyStubView;

    @BindView(R.id.chat_room_fab_scroll_to)
    FloatingActionButton mScrollToButton;
    @BindView(R.id.sms_panel)
    LinearLayout mSmsPanel;
    @BindView(R.id.count_msg)
    TextView mCountMsg;
    @BindView(R.id.balance_cost)
    TextView mBalanceCost;
    @BindView(R.id.balance_cost_local_currency)
    TextView mBalanceCostLocal;
    @BindView(R.id.real_time_sms_cost)
    TextView mRealTimeSmsCost;

    @BindView(R.id.real_time_sms_cost_local_currency)
    TextView mRealTimeSmsCostLocal;
    @BindView(R.id.balance_icon)
    ImageView mBalanceIcon;
    @BindView(R.id.message_content)
    LinearLayout mMessageContent;

    /**
     * Input area. setEditPanelVisible shows or hides it and matches the list's bottom margin, and
     * onBackPressed shows it again before closing an open panel.
     */
    @BindView(R.id.audio_panel)
    FrameLayout mEditBgPanel;

    /**
     * Panel above the input shared by the reply preview and the forward summary;
     * setInfoPanelVisible and showForwardPanel toggle it.
     */
    @BindView(R.id.chat_room_info_panel)
    LinearLayout mInfoPanel;

    @BindView(R.id.chat_room_info_content_image)
    ElvavoImageView mInfoPanelContentImage;

    @BindView(R.id.chat_room_info_content_type)
    ImageView mInfoPanelContentType;

    @BindView(R.id.chat_room_info_content_title)
    TextView mInfoPanelContentTitle;
    @BindView(R.id.chat_room_info_content_sub_title)
    TextView mInfoPanelContentSubTitle;

    @BindView(R.id.icons_panel_space)
    Space mIconsPanelSpace;

    /**
     * Overlay used for animation playback and for click-to-dismiss tutorials.
     */
    @BindView(R.id.dynamic_layer)
    FrameLayout mDynamicLayer;

    /**
     * Tabbed share panel for emoticons, stickers, animations and voice stickers;
     * loadSharePanelTabs builds its tabs off the main thread.
     */
    @BindView(R.id.shared_view_panel_tab_host)
    MultiTabHost mShareViewPanel;
    @BindView(R.id.turtorial_layer)
    FrameLayout mTutorialLayer;
    @BindView(R.id.turtorial_event_layer)
    FrameLayout mTutorialEventLayerFrameLayout;

    /**
     * Banner for unknown users, hidden in onViewCreated; handler case 1260 shows it when its
     * Boolean is false and hides it when true.
     */
    @BindView(R.id.unknown_user_dialog)
    View mUnknownUserView;
    private HorizontalScrollView situationScrollView;

    /**
     * Input bar built in onViewCreated; onDestroyView releases it and sets it to null when a room
     * is set.
     */
    private InputBar inputBar;

    /**
     * Built in setupViews around mEditText; onSharePanelAction hands emoticon picks to it.
     */
    private EmoticonInputController emoticonController;

    /**
     * Progress listener of the audio message waiting on permission 108.
     */
    private ProgressListener progressListener;

    /**
     * Registered in setupViews for the action from getActionModeResumeAction(roomId) and
     * unregistered in onDestroyView; it refreshes only while isReady is true.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isReady) {
                refreshChatRoom();
            }
        }
    };

    /**
     * Background callbacks post here instead of touching views. MyHandler holds the fragment
     * weakly and drops messages once it is no longer added; handleMessage2 dispatches on the what
     * code.
     */
    Handler uiHandler = new MyHandler(this);

    /**
     * Callbacks from the attachments panel. Camera, gallery, video and document choices delegate
     * to shareMediaController and hide the panel. The youtube and ITunes choices open their picker
     * fragment unless a call is active, then hide the panel and update the action bar.
     */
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
            if (CallUtils.isInCall(getActivity()))
                return; // Unable to perform the action during the call

            MainActivity activity = (MainActivity) getActivity();
            activity.getNavigationManager().newTransaction()
                    .open(FragmentInfo.YOUTUBE_SHARE)
                    .withProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void processFragment(Fragment fragment, FragmentInfo fragmentInfo) {
                            // The picker gets the room cache key; youtubeReceiver was registered
                            // in setupViews under the same key.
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

            // The ITunes picker is given the room and the current reply record id, as every other
            // send from this fragment is.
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

        // The panel is shown again, anchored on the attach button, after it opens and after each
        // layout change.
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

    /**
     * Intent and request code saved by openMediaPreview before it launches the preview with
     * request 210. For a 210 result sendVideoFromMedia sets the picked data and type on
     * pendingIntent, and on cancel a mediaRequestCode of 500 tells shareMediaController the pick
     * was cancelled.
     */
    private Intent pendingIntent = new Intent();
    private int mediaRequestCode = 114;

    /**
     * Created in setupChatRoomViews and set on mListView; list updates from updateMessageAdapter
     * and the action modes go through it.
     */
    private ChatRoomAdapter chatAdapter;

    /**
     * Receives the VideoShareService broadcasts registered in registerVideoShareReceiver;
     * onDestroyView unregisters it.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onVideoShareBroadcast(intent);
        }
    };
    /**
     * Reacts only to selections for this room while attached. It opens MultiMediaEditActivity with
     * the chosen items, the room id and the OPEN_SLIDE_MENU_CHATS option.
     */
    private SelectMediaBroadcastReceiver selectMediaReceiver = new SelectMediaBroadcastReceiver() {
        @Override
        public void onMediasSelected(String roomId, ArrayList<MediaObject> medias) {
            if (ChatRoomFragment.this.roomId.equals(roomId) && getActivity() != null) {
                Intent intent = new Intent(getActivity(), MultiMediaEditActivity.class);
                intent.putExtra("selected_items", medias);
                intent.putExtra("edit_room_id", roomId);
                intent.putExtra("com.elvavo.elvavo.open_slide_menu",
                        MainActivity.SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Passes a picked item with its size and both URLs to shareZalnomex.
     */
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

    /**
     * Returns the activity to this room first, then sends the selected track as an itunes message
     * whose content ITunesUtils builds.
     */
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

    /**
     * Title tap: group rooms open room info, system team rooms do nothing, and every other room
     * type opens the contact profile.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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

    /**
     * Reads the display name on a background thread and posts it with code 1080, which sets the
     * title on the handler's thread.
     */
    private ElvavoRunnable roomNameRunnable = new ElvavoRunnable() {
        @Override
        public void run() {
            if (chatRoom != null) {
                String name = chatRoom.getDisplayName();
                uiHandler.obtainMessage(1080, name).sendToTarget();
            }
        }
    };

    // Handles permission results that are broadcast while this chat room is the current fragment
    private BroadcastReceiver permissionResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null
                    && ((MainActivity) getActivity()).getCurrentFragment() == ChatRoomFragment.this) {
                int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
                boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result",
                        false);
                // The request code tells what was waiting on the permission: 106 goes to the input
                // bar whatever the result, 108 starts the pending audio download, 109 downloads
                // the attachment and 110 saves to the gallery, each explaining a denial in a
                // dialog, and any other granted code goes to shareMediaController.
                switch (requestCode) {
                    case 106:
                        inputBar.onPermissionResult(granted);
                        break;
                    case 108:
                        // The download also needs the room's options menu to be showing, so a
                        // grant that arrives while another screen covers the room does not start
                        // it.
                        if (granted && shouldDisplayOptionsMenu()) {
                            downloadAudio();
                        }
                        break;
                    case 109:
                        if (granted) {
                            downloadAttachment();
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

    /**
     * Message events for this room, registered per room in setupChatRoomService and removed in
     * onPause. Each event becomes a 1180 message whose arg1 is a LoadMsgsType ordinal and whose
     * obj is the message or media item.
     */
    private IMessageViewListener messageViewListener = new IMessageViewListener() {

        @Override
        public void onOutgoingMessage(DBChatMessage message, IMessageListener.MessageEvent event) {
            if (message.isRemoved()) {
                return;
            }
            Log.info(logTag, "<IMessageViewListener> onOutgoingMessage - " + event);
            // Example: the last holder has timestamp 1000 and an outgoing update arrives for a
            // message at 900 whose action status is not IDLE. It is not latest, so it is posted as
            // ACTION_UPDATE and the list does not jump to the end.
            final boolean isLatestMessage =
                    message.getActionStatus() == IM800Message.ActionStatus.IDLE ||
                            messageHolders.isEmpty() ||
                            message.getTimestamp() >= messageHolders
                                    .get(messageHolders.size() - 1).messageView.getMessage().getTimestamp();

            int type;
            // A Normal event with a changed messageId is treated as a new outgoing message. Media
            // messages still INVALID at that point are posted as OUTGOING_DELIVERING, with the
            // status set on the result of copy() rather than on the listener's argument.
            if (event == IMessageListener.MessageEvent.Normal && message.hasChanged("messageId")) {
                if (message.getContentType().isMediaType()
                        && message.getStatus() == IM800Message.MessageStatus.INVALID) {
                    message = message.copy();
                    message.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                }
                type = addMessageType(LoadMsgsType.OUTGOING, isLatestMessage);
                uiHandler.obtainMessage(1180, type, -1, message).sendToTarget();
            } else {
                type = addMessageType(LoadMsgsType.UPDATE_MESSAGE, isLatestMessage);
                uiHandler.obtainMessage(1180, type, -1, message).sendToTarget();
            }
        }

        // Removed messages and group read-receipt changes are ignored. For Normal events while the
        // room menu shows, ephemeral, animation and voice sticker messages are also posted with
        // code 1230 carrying their message view, and an audio message joins audioQueue only while
        // a play sequence is already queued and it is not in it yet.
        @Override
        public void onIncomingMessage(DBChatMessage message, IMessageListener.MessageEvent event) {
            if (message.isRemoved()) {
                Log.e(logTag, "DB Chat Message was removed. Return!");
                return;
            }
            if (isGroupReceiptStatusChange(message)) {
                Log.e(logTag, "Group Receipt Status changes. Return!");
                return;
            }

            Log.info(logTag, "<IMessageViewListener> onIncomingMessage - " + event);
            if (event == IMessageListener.MessageEvent.Normal) {
                Log.info(logTag, "<IMessageViewListener> body = " + message.getBody());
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
            uiHandler.obtainMessage(1180,
                    LoadMsgsType.UPDATE_MESSAGE.ordinal(), -1, mediaItem).sendToTarget();
        }

        // Keeps the requested type when the message is latest and downgrades to ACTION_UPDATE
        // otherwise. ACTION_UPDATE has no case of its own in updateMessageAdapter, so it reaches
        // the default branch, which sets messages without scrolling.
        private int addMessageType(LoadMsgsType type, boolean autoScroll) {
            return autoScroll ? type.ordinal() : LoadMsgsType.ACTION_UPDATE.ordinal();
        }

        // Group messages whose only change is read tracking: read status 2 with both recipientRead
        // and readJidSet changed, or read status 1 with readJidSet changed. && binds before ||, so
        // these are two separate tests; a status 1 message with only recipientRead changed still
        // counts as a real update.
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
    /**
     * Set when the user dismisses the unknown-user banner with any of its buttons; saved and
     * restored with the state bundle.
     */
    boolean chatStarted;
    /**
     * Fragment opened on top by onGifClick, recorded through the navigation processor. While it is
     * added, shouldDisplayOptionsMenu still reports true, and closeReplyFragment returns to this
     * room when a reply starts while it is visible and resumed.
     */
    private Fragment pendingFragment;
    /**
     * Panel currently open over the input. Focus on mEditText and the back key close it, and
     * clearFocusedView clears the field under loadSemaphore.
     */
    private View openPanel;

    /**
     * Subtitle view of the custom action bar, assigned in setupActionBar. It shows the situation
     * text and is hidden in SMS rooms.
     */
    private TextView costTextLocal;
    private View fragmentContentView;

    /**
     * Starts as the inverse of FragmentInfo.CHAT_ROOM.isEnabled() and becomes true once the
     * fragment animation ends.
     */
    private boolean isEditing2;

    // Whether recording a message
    private boolean isRecording;
    /**
     * Id of the message being edited inline. Saved in the state bundle and restored in onCreate;
     * onViewCreated reopens the editor for it, and sendTextMessage clears it before finishing the
     * edit mode.
     */
    private String editMessageId;

    /**
     * True while editing a message whose content type is not normal, so the confirm button stays
     * enabled with empty text.
     */
    private boolean forceSendEnabled = false;

    /**
     * Registered on the Context with BalanceUtils' filter in onElvavoServiceResume and
     * unregistered in onPause; it redraws the balance only in SMS rooms.
     */
    private BroadcastReceiver balanceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ChatRoomFragment.this.isEditing) {
                ChatRoomFragment.this.updateBalanceDisplay();
            }
        }
    };

    /**
     * Input bar events. Sends go through sendTextMessage; the emoticon and attach buttons hide the
     * keyboard first and open their panel after 200 ms, or close the open panel and give the input
     * back.
     */
    private RecordListener recordListener = new RecordListener() {
        @Override
        public void onQuickSend(String text) {
            ChatRoomFragment.this.markMessagesAsRead();
            GoogleAnalyticsManager.getInstance(ApplicationClass.getAppContext())
                    .sendEvent(GoogleAnalyticsEventCatagories.Chat.SingleEvents.MESSAGE_SENT, 1L);
            ChatRoomFragment.this.sendTextMessage(text, ChatRoomFragment.this.chatRoom);
        }

        @Override
        public void onSend(String text) {
            // Checks run in order: empty text with nothing to forward is dropped, an unactivated
            // account gets the verification dialog, an SMS room whose balance did not cover the
            // last computed cost gets the blocked dialog, and only then is the text sent.
            if (Strings.isNullOrEmpty(text) && !ChatRoomFragment.this.hasForwardMessages()) {
                Log.info(ChatRoomFragment.logTag, "Empty message not going to send");
            } else if (!ElvavoDatabase.User.isActivated()) {
                ChatRoomFragment.this.showAccountVerificationDialog();
            } else if (ChatRoomFragment.this.isEditing && !ChatRoomFragment.this.canSendMessage) {
                ChatRoomFragment.this.showSendBlockedDialog();
            } else {
                ChatRoomFragment.this.sendTextMessage(text, ChatRoomFragment.this.chatRoom);
            }
        }

        @Override
        public void onEmoticonClick() {
            ChatRoomFragment.this.dismissPopups();
            if (!ChatRoomFragment.this.mShareViewPanel.isPanelShown()) {
                ChatRoomFragment.this.toggleSoftInput2(false);
                // Wait for the soft keyboard to hide before showing the share panel.
                ChatRoomFragment.this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the delay ends, so the panel is
                        // touched only while still added. When a message is being edited every tab
                        // is disabled and tab 0 is selected; otherwise every tab is enabled.
                        if (ChatRoomFragment.this.isAdded()) {
                            if (ChatRoomFragment.this.attachmentsPanel.isOpened()) {
                                ChatRoomFragment.this.attachmentsPanel.hide();
                            }
                            if (ChatRoomFragment.this.isEditingMessage()) {
                                ChatRoomFragment.this.mShareViewPanel.setAllTabsEnabled(false);
                                ChatRoomFragment.this.mShareViewPanel.setCurrentTab(0);
                            } else {
                                ChatRoomFragment.this.mShareViewPanel.setAllTabsEnabled(true);
                            }
                            ChatRoomFragment.this.mShareViewPanel.setVisibility(View.VISIBLE);
                            GoogleAnalyticsManager.getInstance(ApplicationClass.getAppContext())
                                    .sendEvent(GoogleAnalyticsEventCatagories.Chat.SingleEvents.PANEL_OPENED, 1L);
                            ChatRoomFragment.this.inputBar.setSharePanelOpen(true);
                        }
                    }
                }, 200L);
            } else {
                ChatRoomFragment.this.hideSharePanel();
                ChatRoomFragment.this.toggleSoftInput2(true);
                ChatRoomFragment.this.inputBar.setSharePanelOpen(false);
            }
            View view = ChatRoomFragment.this.getView();
            if (view != null) {
                view.invalidate();
                view.requestLayout();
            }
        }

        @Override
        public void onGifClick() {
            ((MainActivity) ChatRoomFragment.this.getActivity()).getNavigationManager().newRequest()
                    .withRoomId(ChatRoomFragment.this.roomId)
                    .openOnTop(FragmentInfo.ZALNOMEX_PICKER)
                    .withProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void process(Fragment fragment, FragmentInfo info) {
                            ChatRoomFragment.this.pendingFragment = fragment;
                        }
                    }).commit();
            ChatRoomFragment.this.attachmentsPanel.hide();
        }

        @Override
        public void onAttachClick() {
            if (!ChatRoomFragment.this.attachmentsPanel.isOpened()) {
                ChatRoomFragment.this.toggleSoftInput2(false);
                // Wait for the soft keyboard to hide before opening the attachments panel.
                ChatRoomFragment.this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same delayed pattern as the emoticon panel; the attachments panel is
                        // opened in reply mode when a reply record is pending.
                        if (ChatRoomFragment.this.isAdded()) {
                            ChatRoomFragment.this.hideSharePanel();
                            ChatRoomFragment.this.attachmentsPanel.open(ChatRoomFragment.this.getAttachButton(),
                                    ChatRoomFragment.this.getReplyRecordId() != null);
                            GoogleAnalyticsManager.getInstance(ApplicationClass.getAppContext())
                                    .sendEvent(GoogleAnalyticsEventCatagories.Chat.SingleEvents.PANEL_OPENED, 1L);
                            ChatRoomFragment.this.inputBar.setSharePanelOpen(false);
                        }
                    }
                }, 200L);
            } else {
                // Closing hands focus back to the editor and marks the share panel closed on the
                // input bar.
                ChatRoomFragment.this.attachmentsPanel.close(ChatRoomFragment.this.getAttachButton());
                if (ChatRoomFragment.this.mEditText != null) {
                    ChatRoomFragment.this.mEditText.requestFocus();
                }
                ChatRoomFragment.this.inputBar.setSharePanelOpen(false);
            }
            if (ChatRoomFragment.this.getView() != null) {
                ChatRoomFragment.this.getView().requestLayout();
            }
        }

        // A recorded file is measured in PrepareAudioTask before sending; a null file is logged
        // and dropped.
        @Override
        public void onAudioRecorded(File file, long length) {
            if (file != null) {
                new PrepareAudioTask(file).execute(new Void[0]);
            } else {
                Log.warn(ChatRoomFragment.logTag, "An null audio file was recorded!");
            }
        }

        @Override
        public void onAudioRecordStarted() {
            Log.info(ChatRoomFragment.logTag, "onAudioRecordStarted");
            ChatRoomFragment.this.isRecording = true;
        }

        @Override
        public void onAudioRecordStopped() {
            Log.info(ChatRoomFragment.logTag, "onAudioRecordStopped");
            ChatRoomFragment.this.isRecording = false;
        }
    };

    // Widens the status text by the "last seen" prefix and scrolls the prefix out of view,
    // in the direction of the current layout.
    private Runnable lastSeenScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (ChatRoomFragment.this.isVisible()) {
                ChatRoomFragment.this.costTextLocal.setEllipsize(null);
                ChatRoomFragment.this.costTextLocal.setMaxWidth(Integer.MAX_VALUE);
                // Example: with a 300 px scroller and an 80 px prefix the text gets a minimum
                // width of 380 px, so after layout the scroller can move by 80 px and hide the
                // prefix. The listener removes itself so the scroll runs once, and the sign
                // follows the locale's layout direction, 0 meaning left to right.
                final int prefixWidth = (int) ChatRoomFragment.this.costTextLocal.getPaint()
                        .measureText(ChatRoomFragment.this.getString(com.welvetra.wispiapp.R.string.ss_last_seen_prefix));
                ChatRoomFragment.this.costTextLocal.setMinimumWidth(ChatRoomFragment.this.situationScrollView.getWidth() + prefixWidth);
                ChatRoomFragment.this.situationScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ChatRoomFragment.this.situationScrollView.removeOnLayoutChangeListener(this);
                        boolean isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(
                                ChatRoomFragment.this.getResources().getConfiguration().locale) == 0;
                        ChatRoomFragment.this.situationScrollView.smoothScrollBy(isLeftToRight ? prefixWidth : -prefixWidth, 0);
                    }
                });
            }
        }
    };

    /**
     * Pops back to a store entry already on the stack instead of opening a second one.
     */
    View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) ChatRoomFragment.this.getActivity();
            if (activity != null) {
                FragmentNavigationManager manager = activity.getNavigationManager();
                if (manager.contains(FragmentInfo.STORE)) {
                    manager.popBackTo(FragmentInfo.STORE);
                } else {
                    manager.newRequest().open(FragmentInfo.STORE).commit();
                }
            }
        }
    };

    /**
     * Title text of the custom action bar; code 1080 updates it.
     */
    private TextView titleText;
    private boolean viewRestored = false;
    /**
     * Latest room name posted with code 1080. setupActionBar shows it as the title, getSendToTitle
     * builds its text from it, and the shared media screens receive it.
     */
    private String hasPendingAction;
    private View storeTabView;
    /**
     * The user's own display name followed by ": ", set in initReceivers. onPause removes its
     * first occurrence from SMS drafts and isSameNumber compares a number against it.
     */
    private String senderPrefix = "";
    private BroadcastReceiver broadcastReceiver1;
    private BroadcastReceiver broadcastReceiver3;
    /**
     * Registered in setupViews under getRoomCacheKey() and unregistered in onDestroyView; a
     * received item goes to shareZalnomex.
     */
    private ZalnomexShareBroadcastReceiver zalnomexReceiver = new ZalnomexShareBroadcastReceiver() {
        @Override
        public void onZalnomexReceived(int width, int height, String url, String previewUrl) {
            ChatRoomFragment.this.shareZalnomex(width, height, url, previewUrl);
        }
    };
    /**
     * Registered in setupViews under getRoomCacheKey() and unregistered in onDestroyView; a
     * received item goes to shareYoutubeItem.
     */
    private YoutubeShareBroadcastReceiver youtubeReceiver = new YoutubeShareBroadcastReceiver() {
        @Override
        public void onYoutubeItemReceived(Context context, Intent intent, YoutubeItem item) {
            ChatRoomFragment.this.shareYoutubeItem(item);
        }
    };
    /**
     * Batch size for loading older messages, read and defaulted together with firstLoadMsgCount.
     */
    private static int loadMoreMsgCount = -1;
    private TextView costText;
    private boolean reloadPending;
    /**
     * Set by startCallReceiver and cleared by endCallReceiver, each of which also refreshes the
     * options menu.
     */
    private boolean isInCall;
    /**
     * These three receivers are replaced on each initReceivers call; the previous instances are
     * unregistered first, and onDestroy unregisters the last ones.
     */
    private BroadcastReceiver startCallReceiver;
    private BroadcastReceiver endCallReceiver;
    private BroadcastReceiver profileUpdateReceiver;
    private Bundle savedArguments;
    private boolean pendingRefresh;
    private View rootView;
    private ChatRoomAdapter adapter;
    private Queue<String> messageQueue = new ConcurrentLinkedQueue<>();
    // True while a group chat still has members whose profiles are not loaded
    private boolean waitingMissingUserProfiles = true;

    /**
     * Posts the room display name with code 1080. loadMissingUserProfiles runs it in the
     * background, and ProfileListener runs it when a participant's name changes in this user's
     * native room.
     */
    private ElvavoRunnable nameUpdateRunnable = new ElvavoRunnable() {
        @Override
        public void run() {
            if (chatRoom != null) {
                String roomName = chatRoom.getDisplayName();
                uiHandler.obtainMessage(1080, roomName).sendToTarget();
            }
        }
    };

	private boolean needsRefresh;
    private boolean hasPendingFlag;
    private String pendingAction;
    private boolean isRoomReady;
    private boolean pendingLoad;

    private ExecutorService loadExecutor;
    private String replyMessageId;
    private long lastTimestamp;
    private boolean stateFlag;
    protected Map<String, String> extraMap = null;
    protected String extraText = null;
    private boolean hasLoaded = false;

    /**
     * Makes the next unfinished FIRST_LOAD jump to position 1 even when the adapter already had
     * messages; updateMessageAdapter clears it after use.
     */
    private boolean forceScrollOnLoad;

    private boolean roomLoaded;

    private String smsPhoneNumber;

    private BroadcastReceiver chatEventReceiver;

    private boolean isOverlaid;

    protected String initialText = null;
    private boolean isNewChatRoom;
    /**
     * Last loadFinished extra from a 1250 message, defaulting to true when the bundle lacks it.
     */
    private boolean loadFinished;
    private boolean isActive;
    private ExecutorService loaderExecutor;
    /**
     * Time of the last adapter update. The 1250 case compares against it to apply at most one
     * update per second, except for OUTGOING and forced updates.
     */
    private long lastLoadTime;

    private boolean isRoomActive;
    /**
     * These constants name handler codes that also appear as literals elsewhere: 1080 sets the
     * title and 1270 refreshes the adapter after an action mode changes.
     */
    private final static int MSG_WHAT_RUN_NAME_UPDATE = 1080;
    private static final int MSG_WHAT_ACTION_MODE_LAYOUT = 1270;
    /**
     * Example: with 99 messages selected, isSelectionFull sees 99 + 1 >= 100 and refuses the next
     * one, so at most 99 messages can be selected.
     */
    private static final int MAX_SELECTABLE_ITEMS = 100;

    private static String pendingMessageId = null;

    private boolean lock = false;

    /**
     * Progress dialog shown by HandleCameraIntentTask while a camera image is prepared.
     */
    private ElvavoProgressDialog mProgressDialog;

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive. A
     * message that arrives after the fragment is released or no longer added is logged and
     * dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChatRoomFragment> fragmentRef;

        public MyHandler(ChatRoomFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final ChatRoomFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.handleMessage2(msg);
            } else {
                Log.info(logTag, "ChatRoomFragment has been released from view.");
            }
        }
    }

    /**
     * Serializable so it can travel in the saved-state bundle; buildSavedState stores it under
     * reply_message and onCreate restores it when no reply is set. recordId links each outgoing
     * message to the reply, while the other fields only fill the reply panel.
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

    /**
     * Ordinals of these constants travel as arg1 of 1180 messages and handleMessage2 turns them
     * back with values()[arg1]. The constant then picks the branch in handleLoadRequest and in
     * updateMessageAdapter.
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

    /**
     * Measures a recorded file's duration in doInBackground, then sends it from onPostExecute on
     * the main thread.
     */
    private class PrepareAudioTask extends AsyncTask<Void, Object, Long> {

        private File audioFile;

        public PrepareAudioTask(File audioFile) {
            this.audioFile = audioFile;
        }

        @Override
        protected Long doInBackground(Void... device) {
            return computeDuration(device);
        }

        protected Long computeDuration(Void... device) {
            return MediaHelper.getMediaInfo(audioFile).getDuration();
        }

        @Override
        protected void onPostExecute(Long duration) {
            sendAudioMessage(duration);
        }

        /**
         * Example: a 4,500 ms clip is logged as 4 sec by integer division but sent as 4.5F
         * seconds, with the current reply record attached when there is one.
         */
        protected void sendAudioMessage(Long duration) {
            super.onPostExecute(duration);
            Log.debug(logTag, "Send audio file [" + audioFile.getName() + "] " + duration / 1000 + " sec");

            chatRoom.sendAudio(audioFile, duration / 1000.0F, false, null,
                    "", 0d, 0d, null, getReplyRecordId());
        }
    }

    /**
     * On back release in edit mode, an open share panel is closed and the event consumed;
     * otherwise the editor is cleared and editMessageId dropped without consuming, so back still
     * proceeds. In selection mode the selection is cleared, also without consuming. Every other
     * key returns false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
            if (isEditActionActive()) {
                if (!hideSharePanel()) {
                    mEditText.setText("");
                    editMessageId = null;
                } else {
                    return true;
                }
            } else if (hasActiveSelection()) {
                actionMode.clearSelection();
            }
        }

        return false;
    }

    /**
     * Called for fragments passing through the navigation manager: returning to this fragment
     * restores its action modes, and any other fragment hides them so they are not shown over
     * another screen.
     */
    @Override
    public void process(Fragment fragment, FragmentInfo info) {
        if (fragment == this) {
            restoreActionModes();
        } else {
            hideActionModes();
        }
    }

    /**
     * Asks the bubble behind firstBubbleRef to save its content, if that bubble still exists.
     */
    private void stopFocusedBubble() {
        ChatRoomBubble focusedBubble = firstBubbleRef.get();
        if (focusedBubble != null) {
            focusedBubble.saveContent();
        }
    }

    /**
     * Copies the message of the bubble behind contextBubbleRef, if that bubble still exists.
     */
    private void copyContextBubbleText() {
        ChatRoomBubble contextBubble = contextBubbleRef.get();
        if (contextBubble != null) {
            ChatRoomUtil.copyMessage(contextBubble.getMessageView().getMessage().getMessageId());
        }
    }

    /**
     * Returns true only when the panel was showing and has just been hidden; dispatchKeyEvent and
     * onBackPressed use the result to decide whether back was consumed.
     */
    private boolean hideSharePanel() {
        if (mShareViewPanel != null && mShareViewPanel.isPanelShown()) {
            mShareViewPanel.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Drops a pending reply and a staged forward and hides their panels. The send button is then
     * enabled only while recording.
     */
    private void resetInputState() {
        if (replyMessage != null) {
            replyMessage = null;
            setInfoPanelVisible(false);
        }

        if (hasForwardMessages()) {
            pendingMessages = null;
            showForwardPanel(false);
        }

        inputBar.setSendEnabled(isRecordingNow());
    }

    /**
     * Selection mode takes priority. Restoring edit mode re-enters input bar edit mode if needed,
     * hides overlays, restarts the mode with the activity and refreshes the adapter items.
     */
    public void restoreActionModes() {
        if (actionMode != null && actionMode.isActive()) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(actionMode);
            actionMode.refresh();
        } else if (editActionMode != null && editActionMode.isActive()) {
            if (!inputBar.isInEditMode()) {
                inputBar.enterEditMode();
            }
            hideDynamicLayers();
            ((AppCompatActivity) getActivity()).startSupportActionMode(editActionMode);
            editActionMode.refresh();
            chatAdapter.refreshItems();
        }
    }

    /**
     * Both flags are read before either mode is hidden. If either mode was active, the call bar is
     * made visible again.
     */
    public void hideActionModes() {
        final boolean isChatActionActive = isChatActionActive();
        final boolean isEditActionActive = isEditActionActive();

        if (isChatActionActive) {
            actionMode.hide();
        } else if (isEditActionActive) {
            editActionMode.hide();
        }

        if (isChatActionActive || isEditActionActive) {
            CallActionBar.setCallBarVisible(true);
        }
    }

    /**
     * Creates the pictures folder if needed, then restores from the staved_state bundle. Each
     * restored field is filled only while still null, so values set before onCreate, such as a
     * room given through setChatRoom, win. viewRestored tells onViewCreated to run setChatRoom
     * once views are bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.info(logTag, "onCreate: " + roomId);
        isEditing2 = !FragmentInfo.CHAT_ROOM.isEnabled();

        // when pictures directory is not existed, create the pictures directory,
        File elvavoGalleryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES
                        + getString(com.welvetra.wispiapp.R.string.directory_root));
        // A failure to create the folder is only logged; saving images may fail later.
        if (!elvavoGalleryPath.exists()) {
            if (!elvavoGalleryPath.mkdirs()) {
                Log.error(logTag, "Cannot create elvavoGalleryPath!");
            }
        }

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        shareMediaController = new ShareMediaController(this, this, this);

        if (savedInstanceState != null && savedInstanceState.containsKey("staved_state")) {
            Bundle statedState = savedInstanceState.getBundle("staved_state");

            if (roomId == null) {
                // The key equals the concatenation "CHATROOMFRAGMENT" + "chatroomidKey" used in
                // buildSavedState.
                roomId = statedState.getString("CHATROOMFRAGMENTchatroomidKey");
                savedInstanceState.remove("CHATROOMFRAGMENTchatroomidKey");
                if (roomId != null) {
                    chatRoom = ElvavoChatRoom.getChatRoom(roomId);
                    viewRestored = true;
                }
            }

            if (replyMessage == null) {
                replyMessage = (ReplyMessage) statedState.getSerializable("reply_message");
            }

            if (editMessageId == null) {
                editMessageId = statedState.getString("edit_message_id");
            }

            // Restore share panel state.
            shareMediaController.restoreState(statedState);

            chatStarted = statedState.getBoolean("chatStarted");

            restoreSelection(statedState);
        }

        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
    }

    /**
     * Reads the selected ids and their reply contents. Both are kept only when the counts match;
     * for example 3 ids with 2 replies discards both, losing the selection rather than restoring
     * part of it.
     */
    private void restoreSelection(Bundle statedState) {
        if (statedState != null) {
            // Restore selected items.
            pendingMessageIds = (LinkedBlockingDeque<String>) statedState
                    .getSerializable("selectedItemsIdsState");
            if (pendingMessageIds != null && !pendingMessageIds.isEmpty()) {
                replyContents = (HashMap<String, ReplyContent>) statedState
                        .getSerializable("selectedItemsReplyState");
                if (replyContents == null || replyContents.size() != pendingMessageIds.size()) {
                    Log.error(logTag, "Failed to restore selected items state");
                    pendingMessageIds = null;
                    replyContents = null;
                }
            }
        }
    }

    /**
     * Runs once the adapter has a message list. The first pass attaches each loaded message view
     * to its ReplyContent; the second rebuilds the action mode, creating it for the first match
     * and adding the rest; both stop early once every id is found. The mode is started only while
     * visible, and the pending data is cleared whenever the adapter list exists.
     */
    private void restoreSelectionState() {
        if (pendingMessageIds != null
                && replyContents != null) {
            List<MessageHolder> messages = chatAdapter.getMessages();
            if (messages != null) {
                // Restore reply contents with messages from chat adapter.
                int remaining = replyContents.size();
                for (int i = 0; i < messages.size(); i++) {
                    DBChatMessageView messageView = messages.get(i).messageView;
                    String messageId = messageView.getMessage().getMessageId();
                    if (replyContents.containsKey(messageId)) {
                        replyContents.get(messageId).messageView = messageView;
                        remaining--;
                        if (remaining == 0) {
                            break;
                        }
                    }
                }

                // Restore the selected messages for action mode.
                remaining = pendingMessageIds.size();
                for (int i = 0; i < messages.size(); i++) {
                    MessageHolder holder = messages.get(i);
                    // A holder with forward post info is added with that flag set.
                    boolean forwardPostInfo = holder.forwardPostInfo != null;
                    DBChatMessageView messageView = holder.messageView;
                    String messageId = messageView.getMessage().getMessageId();
                    if (pendingMessageIds.contains(messageId)) {
                        ReplyContent replyContent = replyContents.get(messageId);

                        if (actionMode == null) {
                            actionMode = new ChatMessageActionMode(messageView, replyContent);
                        } else {
                            actionMode.addSelection(messageView, replyContent,
                                    forwardPostInfo);
                        }

                        // Stop looping if all of the messages are found.
                        remaining--;
                        if (remaining == 0) {
                            break;
                        }
                    }
                }
                if (actionMode != null && isVisible()) {
                    ((AppCompatActivity) getActivity()).startSupportActionMode(actionMode);
                    actionMode.refresh();
                    updateAdapterState();
                }

                // Clear the pending items.
                pendingMessageIds = null;
                replyContents = null;
            }
        }
    }

    /**
     * Binds views and calls loadChatRoom. Passing null to setOnClickListener still marks the root
     * clickable, so taps on empty areas stop here instead of reaching views beneath.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.info(logTag, "onCreateView: " + roomId);
        final View mainView = inflater.inflate(com.welvetra.wispiapp.R.layout.chat_room, container,
                false);
        mainView.setOnClickListener(null);
        unbinder = ButterKnife.bind(this, mainView);
        loadChatRoom(roomId);
        return mainView;
    }

    /**
     * Sets up the action bar, list and input bar, then replays restored state: setChatRoom for a
     * room restored in onCreate, the reply panel, the message being edited and the forward panel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.info(logTag, "onViewCreated: " + roomId);


        setupActionBar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        mListView.setLayoutManager(layoutManager);
        scrollToButtonHandler = new ScrollToButtonHandler(mListView, mScrollToButton, false);

        inputBar = new InputBarImpl.Builder((MainActivity) getActivity())
                .setView(new InputBarView(getContext(), view.findViewById(com.welvetra.wispiapp.R.id.audio_panel),
                new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Example: "   " trims to length 0, so send stays disabled unless messages
                        // are staged for forwarding; in edit mode confirm stays enabled for
                        // non-normal messages through forceSendEnabled.
                        final boolean emptyText = TextUtils.getTrimmedLength(s) == 0;
                        if (isEditingMessage()) {
                            inputBar.setEditConfirmEnabled(!emptyText || forceSendEnabled);
                        } else {
                            inputBar.setSendEnabled(!emptyText || hasForwardMessages());
                        }
                    }
                })).setRecordListener(recordListener).build();
        updateInputBarState2();

        mUnknownUserView.setVisibility(View.GONE);

        mShareViewPanel.setBgColor(getResources().getColor(com.welvetra.wispiapp.R.color.chatroom_share_panel_bg));

        attachmentsPanel = (AttachmentsPanel) view.findViewById(com.welvetra.wispiapp.R.id.attachments_panel);

        if (viewRestored) {
            viewRestored = false;
            setChatRoom(chatRoom);
        }

        // After recreation with a room present, the room view is refreshed from the existing room.
        if (savedInstanceState != null && chatRoom != null) {
            refreshRoomView();

        }

        // The spacer follows the panel's visibility, and the input bar is told when the panel
        // closes.
        mShareViewPanel.setOnVisibilityChanged(new MultiTabHost.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                mIconsPanelSpace.setVisibility(visibility);
                if (visibility == View.GONE) {
                    inputBar.setSharePanelOpen(false);
                }
            }
        });

        if (replyMessage != null) {
            showReplyPanel(replyMessage);
        } else if (editMessageId != null) {
            // The edited message is looked up among the loaded holders only; if it is not loaded
            // yet, edit mode is not reopened.
            DBChatMessage msg = null;
            DBChatMessageView messageView = findMessageView(editMessageId);
            if (messageView != null) {
                msg = messageView.getMessage();
            }

            if (msg != null) {
                startEditingMessage(msg);
            }
        }

        if (hasForwardMessages()) {
            showForwardPanel(true);
        }
    }

    /**
     * Starts the scroll button handler. The call bar visibility is set only when a chat room is
     * the current fragment, and then follows whether a call is ongoing.
     */
    @Override
    public void onStart() {
        Log.info(logTag, "onStart: " + roomId);
        super.onStart();
        scrollToButtonHandler.start();
        final MainActivity activity = (MainActivity) getActivity();
        Fragment current = activity == null ? null : activity.getCurrentFragment();
        if (current instanceof ChatRoomFragment) {
            CallActionBar.setCallBarVisible(CallManager.getInstance().hasOngoingCall());
        }
    }

    /**
     * Listeners are attached again only when a room is set; then messages are marked read, room
     * state is refreshed and the recents list is reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.info(logTag, "onResume: " + roomId);

        if (chatRoom != null) {
            setupChatRoomService();
        }
        markMessagesAsRead();

        initChatRoom();

        RecentsProvider.getInstance().refresh();
    }

    /**
     * Saves the draft, then detaches what onResume and setupChatRoomService attached: message,
     * profile and group listeners, balance receiver, current room id and keyboard.
     * firstLoadPending makes the next resume reload messages.
     */
    @Override
    public void onPause() {
        Log.info(logTag, "onPause: " + roomId);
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
                        // SMS drafts lose the first literal occurrence of senderPrefix: with "Me:
                        // " and the text "Me: hello ", the saved draft is "hello".
                        this.chatRoom.saveDraft(editString.replaceFirst(Pattern.quote(senderPrefix), "").trim());
                    }
                }
            }
            if (this.inputBar != null) {
                this.inputBar.onPause();
            }
            unregisterBalanceReceiver();
            MainActivity.setCurrentChatRoomId((String) null);
            // While a room load is running, the situation manager is left active.
            if (situationManager != null && !isLoading.get()) {
                situationManager.onLocalState(ElvavoMessage.MessageState.ACTIVE);
                situationManager.setActive(false);
                situationManager = null;
            }
            // Clearing audioQueue keeps sequential playback from continuing once the room is left.
            this.audioQueue.clear();
            this.firstLoadPending = true;
            ElvavoChatRoom.removeMessageListener(messageViewListener);
            ManagedObjectContext.removeListener(profileListener);
            if (this.chatRoom != null && this.chatRoom.getChatData().getType().equals(ElvavoChatType.GROUP)) {
                ElvavoChatRoom.removeChatRoomListener(chatRoom.getChatData().getRoomId(), this);
            }
            toggleSoftInput2(false);
            if (this.thumbnailUpdater != null) {
                this.thumbnailUpdater.onPause();
            }
        }
        RecentsProvider.getInstance().save();
    }

    /**
     * Bubble media stops only if the activity has lost window focus. The scroll button handler is
     * stopped and the keyboard hidden; with a room set, the application is told the chat room
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        final Activity activity = getActivity();
        if (activity != null) {
            if (!activity.hasWindowFocus()) {
                stopBubbleMedia();
            }
        }
        Log.info(logTag, "onStop: " + roomId);
        scrollToButtonHandler.stop();
        toggleSoftInput2(false);
        if (this.chatRoom != null) {
            Loader<Object> loader = getLoaderManager().b(0);
            if (loader != null) {
                getLoaderManager().a(0);
            }
            if (activity != null) {
                ((ApplicationClass) activity.getApplication()).onChatRoomStopped();
            }
        }
    }

    /**
     * Unregisters receivers registered through LocalBroadcastManager and removes this fragment as
     * navigation processor. An exception there is logged, and the view, share panel and player
     * cleanup after the try still runs.
     */
    @Override
    public void onDestroy() {
        Log.info(logTag, "onDestroy: " + roomId);
        super.onDestroy();
        stopBubbleMedia();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            try {
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mainActivity);
                broadcastManager.unregisterReceiver(broadcastReceiver1);
                broadcastManager.unregisterReceiver(presenceReceiver);
                broadcastManager.unregisterReceiver(permissionResultReceiver);
                broadcastManager.unregisterReceiver(broadcastReceiver3);
                broadcastManager.unregisterReceiver(startCallReceiver);
                broadcastManager.unregisterReceiver(endCallReceiver);
                broadcastManager.unregisterReceiver(profileUpdateReceiver);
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

        if (storeTabView != null) {
            storeTabView.setOnClickListener(null);
        }
        storeTabView = null;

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

    /**
     * buildSavedState runs first because it reads mListView's layout manager, which unbind
     * releases at the end. With a room set, audio playback and room tasks stop, messageExecutor is
     * shut down, the presence listener and input bar are released, and the receivers from
     * setupViews are removed.
     */
    @Override
    public void onDestroyView() {
        Log.info(logTag, "onDestroyView: " + roomId);

        savedState = buildSavedState();
        if (scrollToButtonHandler != null) {
            scrollToButtonHandler.release();
            scrollToButtonHandler = null;
        }

        if (chatRoom != null) {
            ChatRoomAudioBubble.stopPlayback(getRoomId());

            releaseRoomTasks(roomId);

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

        unbinder.unbind();
        progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Uses the snapshot from onDestroyView when one exists, since the list may already be unbound
     * by now.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("staved_state", savedState != null ? savedState : buildSavedState());
    }

    /**
     * Keys here must match the ones onCreate reads. Selection is saved as ids plus reply contents,
     * the edit id only while an edit mode exists, the list position through its layout manager,
     * and draftText under video_post_message_id.
     */
    private Bundle buildSavedState() {
        final Bundle bundle = new Bundle();
        bundle.putString("CHATROOMFRAGMENT" + "chatroomidKey", roomId);
        bundle.putSerializable("reply_message", replyMessage);
        bundle.putBoolean("chatStarted", chatStarted);
        bundle.putParcelable("CHAT_ROOM_LIST_STATE", mListView.getLayoutManager().onSaveInstanceState());

        if (actionMode != null) {
            bundle.putSerializable("selectedItemsIdsState", actionMode.getSelectedIds());
            bundle.putSerializable("selectedItemsReplyState", actionMode.getSelectedReplies());
        }

        if (editActionMode != null) {
            bundle.putString("edit_message_id", editMessageId);
        }

        shareMediaController.saveState(bundle);
        bundle.putString("video_post_message_id", draftText);
        return bundle;
    }

    /**
     * Keeps only the first menu handed in; onPrepareOptionsMenu refills whichever menu it
     * receives.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (optionsMenu == null) {
            optionsMenu = menu;
        }
    }

    /**
     * Rebuilds the menu for the room type. When the room should not show its menu, the menu is
     * closed and isEphemeralMode set; the next call that may show it clears the flag and registers
     * roomId again as current. Group rooms get only the group menu; other rooms get block, report,
     * history and call items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.info(logTag, "onPrepareOptionsMenu");
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            Log.warn(logTag, "MainActivity is null!!!");
            actionBar = null;
            return;
        }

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
            // Read-only room types keep the inflated defaults with no call items.
            if (!type.isReadOnly()) {
                final MenuItem blockItem = menu.findItem(R.id.block_user);
                final MenuItem reportItem = menu.findItem(R.id.report_user);

                // SMS rooms hide block and report and can only offer the tariff call item.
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

                    // Example: with video calls enabled the video item gets order 0 and free call
                    // order 1; without them free call gets order 0.
                    int order = -1;
                    if (CallConfiguration.isVideoCallEnabled()) {
                        order += 1;
                        // The video item is disabled while a call is active.
                        menu.add(1100, 1280, order, R.string.video_call)
                                .setIcon(R.drawable.video_call).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setEnabled(!CallManager.getInstance().hasActiveCall());
                    }

                    if (canShowFreeCall()) {
                        menu.add(1100, 1110, order + 1, R.string.ss_free_call)
                                .setIcon(R.drawable.chat_call_white).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
            }

            // The subtitle text is reset and its refresh rescheduled each time the menu is
            // rebuilt.
            if (situationManager != null) {
                situationManager.resetText();
                situationManager.scheduleRefresh();
            }

            if (actionBar == null) {
                actionBar = ((AppCompatActivity) getActivity()).h();
                if (actionBar == null) {
                    Log.wtf(logTag, "mActionBar is null!!!");
                    return;
                }
            }

            startBackgroundRefresh();
        }

        if (chatRoom != null && chatRoom.getChatData().getType() == ElvavoChatType.GROUP) {
            activity.getMenuInflater().inflate(R.menu.chat_room_group_chat_menu, menu);
        }
    }

    /**
     * Installs the custom title view. Title and avatar taps go to chatTypeClickListener and
     * thumbnailUpdater loads the avatar. A name already posted with code 1080 is applied, system
     * team rooms use the fixed admin title, and SMS rooms hide the subtitle. chatRoom must be set
     * before this runs.
     */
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
     * Refuses while the call manager is busy, showing the in-call dialog, and silently while
     * callsBlocked is set.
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
     * Each guard returns false. A tariff call needs a room, a phone number, the feature enabled, a
     * room type that is neither group nor system, a number other than the user's own, and a parsed
     * number giving a non-empty string. SMS rooms then qualify; other rooms also need an active
     * user with that phone number.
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

        final Phonenumber.PhoneNumber parsedPhoneNumber = PhoneUtil.toPhoneNumber(phoneNumber);
        if (parsedPhoneNumber == null) {
            return enabled;
        }
        final String parsedNumber = PhoneNumberUtil.a().d(parsedPhoneNumber);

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
     * Free calls need the feature enabled and a one-to-one room that is not SMS or system team and
     * not with the user's own number.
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

    /**
     * Stops both shared bubble audio players and releases the ITunes one.
     */
    private void stopBubbleMedia() {
        ChatRoomAudioBubble.audioPlayer.stop();
        ChatRoomITunesBubble.audioPlayer.stop();
        ChatRoomITunesBubble.audioPlayer.release();
    }

    /**
     * Registers for presence and balance updates, refreshes the SMS balance while visible, and
     * when a message is being edited resumes the input bar and restores its state.
     */
    @Override
    public void onElvavoServiceResume(IElvavoConnect elvavoConnect) {
        Log.info(logTag, "onElvavoServiceResume");
        this.presenceStorage = elvavoConnect.getPresenceStorage();
        this.presenceStorage.addPresenceListener(ChatRoomFragment.this);

        final Context context = getActivity();
        if (context != null) {
            context.registerReceiver(balanceUpdateReceiver, BalanceUtils.getBalanceFilter());
        }

        if (isVisible()) {
            if (isEditing) {
                updateBalanceDisplay();
            }
        }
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
     * Binds the fragment to a room and rebuilds everything through refreshAll. isEditing becomes
     * true for SMS rooms. For non-group rooms the other party's jid comes from the first member,
     * or the owner when there are none; SMS rooms take the number from the jid and other rooms
     * look it up. System team rooms get no chatMember.
     */
    public void setChatRoom(ElvavoChatRoom room) {
        this.chatRoom = room;
        this.currentTheme = this.chatRoom.getTheme();
        roomId = chatRoom.getChatData().getRoomId();
        final ElvavoChatType type = room.getChatData().getType();
        this.isEditing = (type == ElvavoChatType.SMS);

        if (type != ElvavoChatType.GROUP) {
            final List<ElvavoChatMember> members = room.getMembers();
            String jid;
            if (members.size() >= 1) {
                jid = members.get(0).getJid();
            } else {
                jid = room.getOwner().getJid();
            }

            if (isEditing) {
                phoneNumber = StringUtils.e(jid);
            } else {
                phoneNumber = ManagedObjectFactory.ElvavoUser.getPhoneNumber(jid);
            }
            if (type != ElvavoChatType.SYSTEM_TEAM) {
                final List<ElvavoChatMember> elvavoChatMemberList = this.chatRoom.getMembers();
                if (elvavoChatMemberList.size() > 0) {
                    this.chatMember = elvavoChatMemberList.get(0);
                }
            }
        }
        refreshAll();
    }

    /**
     * Text input is disabled while the forward summary shows. Sender names are gathered off the
     * main thread into a set, so each sender is listed once: three messages from two senders give
     * two names joined with ", " and a subtitle from number_forwarded_messages with 3. A single
     * message shows its own summary. Texts are set only while still added.
     */
    public void showForwardPanel(boolean visible) {
        inputBar.setInputEnabled(!visible);
        mInfoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        inputBar.setSendEnabled(hasContentToSend());
        if (visible) {
            mInfoPanelContentImage.setVisibility(View.GONE);
            mInfoPanelContentType.setImageDrawable(ContextCompat.a(
                    this.getContext(), R.drawable.multi_forward_blue));
            ElvavoServiceExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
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
                    final String typeText = pendingMessages.length > 1 ? getString(R.string.number_forwarded_messages, pendingMessages.length) :
                            ChatRoomUtil.getMessageSummary(getContext(), pendingMessages[0]);

                    ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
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

    /**
     * Forwards each staged message in array order, then clears the reply and the forward staging.
     */
    public void forwardSelectedMessages() {
        if (hasSelectedMessages()) {
            for (ElvavoMessage message : pendingMessages) {
                this.chatRoom.forwardMessage(message);
            }
            resetInputState();
        }
    }

    /**
     * Order matters: profiles, receivers and counts come first, setupViews creates the adapter and
     * posts the first load, and initChatRoom and setupChatRoomService run once the views exist.
     * Needs an attached activity for the final menu refresh.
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

    /**
     * Group rooms query missing profiles at high priority, and waitingMissingUserProfiles stays
     * true while any id is still missing. Other room types never wait. The room name is refreshed
     * either way.
     */
    protected void loadMissingUserProfiles() {
        if (chatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
            chatRoom.queryMissingUserProfiles(true, UserProfileManager.Priority.HIGH, new ElvavoChatRoom.QueryMissingUserProfilesCallback() {
                @Override
                public void onComplete(boolean success, String[] userIDs) {
                    if (success) {
                        waitingMissingUserProfiles = (userIDs.length > 0);
                    }
                }
            });
        } else {
            waitingMissingUserProfiles = false;
        }

        nameUpdateRunnable.executeInBackground();
    }

    /**
     * Rebuilds the profile listener, sender prefix and call and profile receivers. The old
     * receivers are unregistered first, so repeated calls from refreshAll do not leave duplicates
     * registered.
     */
    protected void initReceivers() {
        profileListener = new ProfileListener();

        senderPrefix = ElvavoDatabase.User.getDisplayName() + ": ";
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            LocalBroadcastManager previousManager = LocalBroadcastManager.getInstance(activity);
            previousManager.unregisterReceiver(startCallReceiver);
            previousManager.unregisterReceiver(endCallReceiver);
            previousManager.unregisterReceiver(profileUpdateReceiver);
        }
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

                // Nothing to do once no profiles are missing. In a group room, profiles are
                // queried again without a priority and messages are redrawn with
                // UPDATE_MESSAGE_CONTENT.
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
                        uiHandler.obtainMessage(1180, LoadMsgsType.UPDATE_MESSAGE_CONTENT.ordinal(), -1).sendToTarget();
                    } else {
                        waitingMissingUserProfiles = false;
                    }
                } else {
                    waitingMissingUserProfiles = false;
                }

            }
        };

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

    /**
     * Example: metadata numberOfFirstLoadMsg of "30" and no numberOfLoadMoreMsg give counts of 30
     * and 20. Missing keys keep -1 and fall back to the defaults.
     */
    protected void loadMessageCounts() {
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

    /**
     * Loads the room, registers the room-scoped receivers, builds the list and share panel, posts
     * the FIRST_LOAD and wires the editor. onDestroyView undoes the registrations made here.
     */
    protected void setupViews() {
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
        messageExecutor = Executors.newSingleThreadExecutor();
        uiHandler.obtainMessage(1180, LoadMsgsType.FIRST_LOAD.ordinal(), -1).sendToTarget();
        registerVideoShareReceiver();
        emoticonController = new EmoticonInputController(mEditText, this);
        // Each typed change with count > 0 reports COMPOSING off the main thread; SMS rooms
        // recompute the cost; the attach button shows only while the trimmed text is empty.
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0 && situationManager != null) {
                    ElvavoServiceExecutor.submitToBackgroundThread(new Runnable() {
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
                    String text = StringUtil.trimToEmpty(s.toString());
                    boolean visible = text.isEmpty();
                    attachButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });

        attachmentsPanel.setActionDelegate(attachmentsActionDelegate);
    }

    /**
     * Example: room "r1" gives "actionModeResumeAction_r1"; refreshReceiver listens for this
     * action.
     */
    public static String getActionModeResumeAction(String roomId) {
        return "actionModeResumeAction_" + roomId;
    }

    /**
     * The stub is inflated on first show and only toggled afterwards.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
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

    /**
     * Reads the theme in the background and applies it on the main thread only when it is non-null
     * and differs from currentTheme.
     */
    protected void checkThemeChange() {
        ElvavoServiceExecutor.submitToBackgroundThread(new Runnable() {

            @Override
            public void run() {
                if (chatRoom != null) {
                    final String theme = chatRoom.getTheme();
                    if (theme == null
                            || theme.equals(currentTheme)) {
                        // Theme is not changed
                        return;
                    }

                    Log.info(logTag, "Theme changed!");
                    ElvavoServiceExecutor.submitToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            applyTheme(theme, getRoomId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks the room shown, starts the timed analytics event and registers roomId as current. It
     * may show the ephemeral tutorial, sets the system team title, starts the situation manager
     * for non-SMS rooms or restores edit mode for SMS rooms, sends media shared into this room,
     * and resumes the avatar updater. Returns early without an activity.
     */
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

        // Checked only while firstTimeEphemeral is still set and not right after a pause.
        if (PrefStore.getBoolean("firstTimeEphemeral", true) && !firstLoadPending) {
            boolean isEphemeral = DBChatMessage.hasMessageOfType(roomId, IM800Message.MessageContentType.ephemeral);
            if (isEphemeral) {
                if (isDynamicLayerShown) {
                    mTutorialLayer.removeAllViewsInLayout();
                    mTutorialLayer.setVisibility(View.GONE);
                }

                if (ConfigUtils.isTimeoutMessageEnabled()) {
                    showTutorialLayout(R.layout.timeout_message_tutorial_2, false);
                }
            }

        }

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
                        // Updates arrive from the situation manager, so the text is set on the UI
                        // thread and skipped once the fragment is detached or the subtitle is
                        // unbound.
                        if (getActivity() == null || (!isAdded()) || costTextLocal == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a new text starting with the last-seen prefix is
                                // ellipsized to the scroller width and ellipsizeRunnable is posted
                                // to run 2 s later; any other text cancels that pending run.
                                if (!costTextLocal.getText().toString().equals(message)) {
                                    costTextLocal.setEllipsize(TextUtils.TruncateAt.END);
                                    costTextLocal.setMaxWidth(situationScrollView.getWidth());
                                    costTextLocal.setMinimumWidth(0);
                                    costTextLocal.setText(message);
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
                        // Only the other party's last-seen change in a one-to-one room refreshes
                        // the menu.
                        if (chatRoom != null
                                && chatRoom.getRoomData().getType() != ElvavoChatType.GROUP) {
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

        // Media shared from outside into this room is sent once, then the list and the share
        // target are cleared.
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

    /**
     * Posts a FIRST_LOAD after a pause, adds the message and profile listeners, checks for a theme
     * change, listens for group events, shows the edit panel unless the room is read-only, and
     * clears editor focus and the keyboard.
     */
    private void setupChatRoomService() {
        Log.error(logTag, "setMaiilChatRoomService()");

        if (firstLoadPending) {
            uiHandler.obtainMessage(1180, LoadMsgsType.FIRST_LOAD.ordinal(), -1).sendToTarget();
        }

        ElvavoChatRoom.addMessageViewListener(messageViewListener, roomId);
        // Listen to profile change
        ManagedObjectContext.addManagedObjectListener(ElvavoTable.UserProfile, profileListener);
        checkThemeChange();

        if (chatRoom.getRoomData().getType().equals(ElvavoChatType.GROUP)) {
            ElvavoChatRoom.addChatRoomListener(roomId, this);
        }

        setEditPanelVisible(!chatRoom.getRoomData().isReadOnly());

        if (mEditText != null) {
            mEditText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void handleAttachmentShare(Intent data, boolean showInOptimizeMode, String text) {
        startVideoShare(data, showInOptimizeMode, text);
    }

    @Override
    public void onMediaShareRequested() {
        showUnsupportedFileError();
    }

    /**
     * Collapses attachments and hands the video to VideoShareService with the reply record.
     */
    private void startVideoShare(Intent data, boolean showInOptimizeMode, String text) {
        attachmentsPanel.collapse();
        getActivity().startService(VideoShareService.createIntent(getActivity(), roomId, data, showInOptimizeMode, true, text, getReplyRecordId()));
    }

    @Override
    public void hideAttachments() {
        attachmentsPanel.collapse();
    }

    /**
     * Camera results are prepared asynchronously; HandleCameraIntentTask opens the image editor
     * when ready.
     */
    @Override
    public void handleCameraResult(File targetFile, Intent data, boolean optimized) {
        ChatRoomUtil.prepareCameraShare(getActivity(), targetFile, data,
                optimized, new HandleCameraIntentTask(targetFile));
    }

    //Handle camera share flow task
    private class HandleCameraIntentTask implements PrepareCameraShareTask.EventListener {

        //Used when the prepared image file is missing
        private File cameraFile;

        private HandleCameraIntentTask(File cameraFile) {
            this.cameraFile = cameraFile;
        }

        @Override
        public void onPrepareStart(Context context) {
            mProgressDialog.showDialog();
        }

        /**
         * The prepared file is preferred and the raw camera file is the fallback. GIFs use request
         * 180 and others 170; onActivityResult then sends with resize checking only for 180.
         */
        @Override
        public void onPrepareFinished(Context context, File imageFile, Bitmap thumbnail, boolean isGIF) {
            if (isVisible()) {
                dismissProgress();
            }
            if (imageFile != null) {
                startImageEdit(new Intent(null, Uri.fromFile(imageFile)), context,
                        isGIF ? 180 : 170);
            } else if (cameraFile != null) {
                startImageEdit(new Intent(null, Uri.fromFile(cameraFile)), context,
                        isGIF ? 180 : 170);
            }
        }

        @Override
        public void onPrepareFailed(Context context) {
            dismissProgress();
        }

        public void dismissProgress() {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * A video with known size is handed to VideoShareService with its thumbnail and the reply
     * record.
     */
    @Override
    public void handleVideoShare(Intent data, int width, int height, String thumbPath, boolean optimize) {
        attachmentsPanel.collapse();
        getActivity().startService(VideoShareService.createIntentWithSize(getActivity(), roomId, width, height, data, true, thumbPath, optimize, getReplyRecordId()));
    }

    /**
     * Request 160 for camera shares and 150 otherwise; onActivityResult turns 150 into an edit
     * with 170 and 160 into an edit with 180.
     */
    @Override
    public void openProfileImagePreview(FileUtil.FileType type, Uri file, boolean isCameraShare) {
        Intent intent = new Intent();
        intent.putExtra(ProfileImagePreviewActivity.EXTRA_IMAGE_URI, file);
        intent.setClass(getActivity(), ProfileImagePreviewActivity.class);
        startActivityForResult(intent, isCameraShare ? 160 : 150);
    }

    /**
     * Saves the original intent and action for when preview request 210 returns.
     */
    @Override
    public void openMediaPreview(Intent intent, int action, ArrayList<MediaObject> items) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent previewIntent = new Intent(activity, MediaPreviewActivity.class);
            previewIntent.putExtra("selected_items", items);
            previewIntent.putExtra("SHOW_TOPBAR_BUTTONS", false);
            pendingIntent = intent;
            mediaRequestCode = action;
            startActivityForResult(previewIntent, 210);
        }
    }

    /**
     * Optionally asks for confirmation first, then prepares the shared files;
     * HandlePrepareFileTask sends each file once it is ready.
     */
    @Override
    public void handleShareIntent(final Intent data) {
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

	/**
	 * Emoticons are inserted by the controller; stickers, animations and voice stickers go to
	 * sendAsset with their asset type. Other types are ignored.
	 */
	@Override
	public void onSharePanelAction(SharePanelType type, String keyName, String emoticons, int deviatInDp, SharePanelActionType actionType) {
		switch (type) {
			case emoticon:
				emoticonController.handleEmoticon(emoticons, deviatInDp, actionType);
				break;
			case sticker:
				sendAsset(AssetUtils.AssetType.Sticker, keyName, emoticons, actionType);
				break;
			case animation:
				sendAsset(AssetUtils.AssetType.Animation, keyName, emoticons, actionType);
				break;
			case voice_sticker:
				sendAsset(AssetUtils.AssetType.VoiceSticker, keyName, emoticons, actionType);
				break;
			default:
				break;
		}

	}

	@Override
	public void onEmoticonControllerUpdate(EmoticonInputController emoticonInputController) {

	}

    /**
     * Sends a gallery image with its caption, or a GIF through sendGifMessage. While visible, the
     * list scrolls to one past the message count and the attachments panel collapses.
     */
    private class HandleImageGalleryTask implements PrepareImageShareTask.EventListener {

        private String caption = "";

        private HandleImageGalleryTask(String caption) {
            this.caption = caption;
        }

        @Override
        public void onPrepareStart(Context context) {
        }

        @Override
        public void onPrepareFinished(Context context, File imageFile, Bitmap thumbnail, boolean isGIF, String originalContentType) {
            if (chatRoom != null) {
                if (isGIF) {
                    sendGifMessage(originalContentType, 10);
                } else {
                    sendImageMessage(imageFile, originalContentType, caption);
                }

                if (isVisible()) {
                    mListView.scrollToPositionTop2(chatAdapter.getMessageCount() + 1);
                    attachmentsPanel.collapse();
                }
            }
        }

        @Override
        public void onPrepareFailed(Context context) {
            showUnsupportedFileError();
        }
    }

	/**
	 * Handles VideoShareService broadcasts only for this room. Unmatched actions, such as the
	 * compression ones, go to VideoProcessingHelper.
	 */
	private void onVideoShareBroadcast(Intent intent) {
		String action = intent.getAction();
		String roomId = intent.getStringExtra("com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_CHATROOM_ID");
		if (roomId != null && this.roomId.equals(roomId)) {
			switch (action) {
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_PREPARE_UPLOAD":
					attachmentsPanel.collapse();
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_UPLOAD_CONFIRMED":
					if (!(getActivity() == null || getActivity().isFinishing()) && mListView != null)
						mListView.scrollToPositionTop2(chatAdapter.getDataCount() + 1);
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_EXCEED_MAX_SIZE":
					Activity activity = getActivity();
					if (activity != null && !activity.isFinishing()) {
						ElvavoDialogFactory.getInstance().createAlertDialog(activity, activity.getResources().getString(R.string.reminder), activity.getResources().getString(R.string.video_exceed_max_msg, Integer.valueOf(200))).show();
					}
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_SHARE_FAIL":
					int errorCode = intent.getIntExtra("com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_ERROR", 0);
					handleVideoShareError(errorCode);
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_REFRESH_CHATROOM":
					String messageId = VideoShareService.getMessageId(intent.getExtras());
					LoadMsgsType type = VideoShareService.getLoadMsgsType(intent.getExtras());
					// 1180: refresh the chat room
					uiHandler.obtainMessage(1180, type.ordinal(), -1, messageId).sendToTarget();
					break;
				case "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_UPDATE_PATH":
					String updatedMessageId = VideoShareService.getMessageId(intent.getExtras());
					uiHandler.obtainMessage(1180, LoadMsgsType.UPDATE_MESSAGE.ordinal(), -1,
							ManagedObjectFactory.ChatMessageView.findByMessageId(updatedMessageId).getChatMessage().getMessageId()).sendToTarget();
					break;
				default:
					VideoProcessingHelper.handleBroadcast(intent);
					break;
			}
		}
	}

	/**
	 * Only error code 100 shows a message; other codes are ignored.
	 */
	private void handleVideoShareError(int errorCode) {
		switch (errorCode) {
			case 100:
				showUnsupportedFileError();
				break;
			default:
				break;
		}

	}

	/**
	 * The actions listed here must match onVideoShareBroadcast; the four compression actions reach
	 * its default branch.
	 */
	private void registerVideoShareReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_EXCEED_MAX_SIZE");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_PREPARE_UPLOAD");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_REFRESH_CHATROOM");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_UPLOAD_CONFIRMED");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_SHARE_FAIL");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_START_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_FINISH_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_PROGRESS_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_ERROR_COMPRESSING");
		intentFilter.addAction("com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_UPDATE_PATH");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(intentReceiver, intentFilter);
	}

	@Override
	public String getChatRoomId() {
		return roomId;
	}

	@Override
	public String getSendToTitle() {
		// Empty until a room name has arrived through code 1080.
		return hasPendingAction != null ? getString(R.string.send_to) + " " + hasPendingAction : "";
	}

	@Override
	public boolean isMultiSelectEnabled() {
		return false;
	}

	@Override
	public ShareMediaCheckedItemsSet getCheckedItemsSet() {
		return null;
	}

	/**
	 * Without a draft, an open attachments panel or staged forwards, the send button is hidden; a
	 * draft is put back into the editor; otherwise the button shows.
	 */
	private void updateInputBarState() {
		String draft = chatRoom == null ? null : chatRoom.getDraftText();

		boolean hasDraft = !TextUtils.isEmpty(draft);

		if (!hasDraft && (attachmentsPanel == null || !attachmentsPanel.isPanelVisible()) && !hasSelectedMessages()) {
			inputBar.setSendButtonVisible(false);
		} else if (mEditText != null && hasDraft) {
			mEditText.setText(draft);
		} else {
			inputBar.setSendButtonVisible(true);
		}
	}

	/**
	 * Marks the connection as foreground, lets shareMediaController consume the result first, then
	 * routes by request code: 150 and 160 open the editor, 170 and 180 send the edited image, 210
	 * sends the previewed media. Request 211 opens shared media whatever the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(logTag, "onActivityResult");
		IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
		if (connect != null)
			connect.setInBackground(false);
		FragmentActivity activity = getActivity();

		if (activity == null)
			return;

		if (shareMediaController.handleActivityResult(requestCode, resultCode, data))
			return;

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 150:
					startImageEdit(data, activity, 170);
					break;
				case 160:
					startImageEdit(data, activity, 180);
					break;
				case 170:
				case 180:
					if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY"))
						sendImageFile(new File(data.getStringExtra("PICK_MEDIA_READY_KEY")), requestCode == 180);
					break;
				case 210:
					handleMediaPick(data, activity, resultCode, activity);

					break;
				default:
					break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case 190:
					Log.debug(logTag, "Back form the location setting");
					break;
				case 210:
					if (mediaRequestCode == 500)
						shareMediaController.onPickCancelled();
					break;
				default:
					break;
			}
		}

		if (requestCode == 211) {
			SharedMediaActivity.start(getContext(), ElvavoChatType.NATIVE, Lists.newArrayList(new String[]{roomId}), hasPendingAction, draftText);
		}
	}

	/**
	 * A photo whose path is not an image is retried through the resolved picture path before the
	 * unsupported-file error. A video may first show a warning dialog.
	 */
	private void handleMediaPick(Intent data, Activity activity, int resultCode, Context context) {
		final MediaObject mediaObject = (MediaObject) data.getSerializableExtra("media_item");
		final MediaType mediaType = mediaObject.getMediaType();
		final String caption = mediaObject.getCaption();
		if (mediaType == MediaType.PHOTO) {
			String path = mediaObject.getPath();
			final File file = new File(path);
			if (FileUtil.getFileType(file) == FileUtil.FileType.Image) {
				ChatRoomUtil.prepareImageShare(context, file, false, new HandleImageGalleryTask(caption));
			} else {

				String imagePath = getPicturePath(Uri.fromFile(file));
				if (imagePath != null) {
					File imageFile = new File(imagePath);
					if (FileUtil.getFileType(imageFile) == FileUtil.FileType.Image) {
						ChatRoomUtil.prepareImageShare(context, imageFile, false, new HandleImageGalleryTask(caption));
					} else
						showUnsupportedFileError();
				} else {
					showUnsupportedFileError();
				}


			}


		} else if (mediaType == MediaType.VIDEO) {
			if (SettingUtil.shouldWarnBeforeVideoShare()) {
				ElvavoDialogFactory.getInstance().createVideoShareWarningDialog(getContext(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								sendVideoFromMedia(mediaObject, data, resultCode, caption);
							}
						}).show();
			} else {
				sendVideoFromMedia(mediaObject, data, resultCode, caption);
			}
		}
	}

	/**
	 * Reuses pendingIntent from openMediaPreview with the result's data and type, sending the
	 * original or optimized version per the media object.
	 */
	private void sendVideoFromMedia(MediaObject mediaObject, Intent data, int resultCode, String caption) {

		String imagePath = mediaObject.getPath();
		File file = new File(imagePath);
		if (FileUtil.getFileType(file) == FileUtil.FileType.Video) {
			pendingIntent.setDataAndType(
					data.getData(),
					data.getType()
			);
			startVideoShare(pendingIntent, mediaObject.isOriginal(), caption);
		} else {
			showUnsupportedFileError();
		}
	}

	/**
	 * Each photo is prepared 300 ms later on the handler as its own task. Each video may show its
	 * own warning dialog before sending.
	 */
	private void sendMediaList(ArrayList<MediaObject> mediaPickResultList, final boolean needResizeChecking, final Context context) {
		for (final MediaObject mediaObject : mediaPickResultList) {
			final MediaType mediaType = mediaObject.getMediaType();
			final String caption = mediaObject.getCaption();
			if (mediaType == MediaType.PHOTO) {
				String path = mediaObject.getPath();

				final File file = new File(path);
				final FileUtil.FileType fileType = FileUtil.getFileType(file);
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (fileType == FileUtil.FileType.Image) {
							ChatRoomUtil.prepareMultiImageShare(context, file, needResizeChecking, new HandleImageGalleryTask(caption));
						} else {
							showUnsupportedFileError();
						}
					}
				}, 300);

			} else if (mediaType == MediaType.VIDEO) {
				if (SettingUtil.shouldWarnBeforeVideoShare()) {
					ElvavoDialogFactory.getInstance().createVideoShareWarningDialog(getContext(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									sendVideo(mediaObject, context, caption);
								}
							}).show();
				} else
					sendVideo(mediaObject, context, caption);
			}
		}

	}

	/**
	 * Builds a content URI for the file and sends it only when the file is a video.
	 */
	private void sendVideo(MediaObject mediaObject, Context context, String caption) {
		attachmentsPanel.collapse();
		hideAttachments();
		final String imagePath = mediaObject.getPath();

		Uri videoUri = PictureCameraHelper.getUriForFile(context,
				new File(imagePath));
		Intent data = new Intent();
		data.setData(videoUri);
		boolean isOriginal = mediaObject.isOriginal();
		if (FileUtil.getFileType(new File(imagePath)) == FileUtil.FileType.Video) {
			startVideoShare(data, isOriginal, caption);
		} else {
			showUnsupportedFileError();
		}
	}

	/**
	 * needResizeChecking is true only for the GIF editor result 180.
	 */
	private void sendImageFile(File file, boolean needResizeChecking) {
		if (file == null) {
			Log.error(logTag, "Got null Uri!!!");
			Toast.makeText(getActivity(), getResources().getString(R.string.ERROR), Toast.LENGTH_LONG).show();
		} else if (file != null) {
			Log.debug(logTag, "SendImage file location is " + file.getAbsolutePath());

			if (FileUtil.getFileType(file) == FileUtil.FileType.Image) {
				ChatRoomUtil.prepareImageShare(getContext(), file, needResizeChecking, new HandleImageGalleryTask(""));
			} else {
				showUnsupportedFileError();
			}
		}
	}

	/**
	 * Opens the image editor for a chat message with the given request code; a missing URI is
	 * logged and ignored.
	 */
	public void startImageEdit(Intent data, Context context, int requestCode) {
		if (data == null || data.getData() == null) {
			Log.error(logTag, "startImageEditActivity data is null!");
			return;
		}

		PickMediaSession.start(this,
				new PickMediaSession.Builder()
						.setImageType(PickMediaSession.ImageType.CHAT_MESSAGE)
						.setEditEnabled(true),
				PickMediaSession.Task.EDIT,
				requestCode,
				data.getData());
	}

	/**
	 * Menu actions apply only while the room's menu should show. Item ids 1110, 1140 and 1280 are
	 * the free, tariff and video call items added in onPrepareOptionsMenu. The result of super is
	 * returned for every item except delete-and-leave.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (shouldDisplayOptionsMenu()) {
			if (R.id.chat_room_delete_and_leave_group == item.getItemId()) {
				confirmDeleteRoom();
				return true;
			}

			switch (item.getItemId()) {
				case 1110:
					startCall();
					break;

				case 1140:
					// A tariff call needs a permitted call, a phone number and a verified account;
					// the number is then formatted for the current country.
					if (checkCallAllowed()) {
						if (phoneNumber == null) {
							int errorCode = ElvavoError.GENERIC_OPERATION_NOT_DEFINED.getCode();
							if (getActivity() != null)
								ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), errorCode).show();

							Log.warn(logTag, "No phone number");
							break;
						}

						if (!ElvavoDatabase.User.isVerified()) {
							showAccountVerificationDialog();
							break;
						}

						String outNumber = phoneNumber;

						// Format the phone number
						String countryISO = PhoneUtil.getCountryIso();
						outNumber = PhoneUtil.formatNumber(outNumber, countryISO);

						List<ElvavoChatMember> chatMembers = chatRoom.getMembers();
						String destJid = null;

						if (chatMembers.size() > 0) {
							// Example: member msisdn "123" and domain "d" give "123@d", which is
							// kept only if that user exists and is active.
							destJid = chatMembers.get(0).getMsisdn() + "@" + ElvavoDatabase.User.currentDomain.get();
							ManagedObjectContext moc = new ManagedObjectContext();
							DBElvavoUser user = ManagedObjectFactory.ElvavoUser.findByJid(destJid, moc);
							if (user == null || !user.isActive()) {
								destJid = null;
							}
						}

						CallManager callManager = CallManager.getInstance();
						if (!callManager.shouldBlockCall(outNumber, destJid)) {
							callManager.makeOffnetCall(outNumber, destJid, false);
						}
					}
					break;

				case 1280:
					startCall(ICallSession.Media.AUDIO, ICallSession.Media.VIDEO);
					break;

				case R.id.clear_chat_history:
					ChatRoomUtil.clearChatHistory(getActivity(), chatRoom, new ChatRoomUtil.ClearChatListener() {
						@Override
						public void onCleared() {
							messageHolders.clear();
							chatAdapter.setData(messageHolders);
							chatAdapter.refresh();
							refreshNativeRoom(true);
						}
					});
					break;

				case R.id.block_user:
					new BlockUserHelper(this)
							.block(getUserInfoList(), chatRoom.getRoomId());
					break;

				case R.id.report_user:
					new ReportUserHelper(this)
							.report(getUserInfoList(), chatRoom.getRoomId());
					break;

				default:
					break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * With no media arguments the free call passes an empty array; item 1280 passes audio and
	 * video.
	 */
	private void startCall(ICallSession.Media... mediaModes) {
		if (checkCallAllowed()) {
			List<ElvavoChatMember> chatMembers = chatRoom.getMembers();

			// Only a room with exactly one member can be called. The JID is passed only when that
			// member is a Elvavo user.
			if (chatMembers.size() == 1) {
				ElvavoChatMember member = chatMembers.get(0);

				CallManager.getInstance().makeCall(member.getUserId(),
						member.getUserType().isElvavoUser() ? member.getJid() : null,
						false,
						mediaModes);

			} else {
				Log.warn(logTag, "startCall: Call button should not be shown in MUC or self chatroom");
			}
		}
	}

	/**
	 * Builds one entry for chatMember with its profile, or an empty list when there is none.
	 */
	private List<UserInfo> getUserInfoList() {
		List<UserInfo> userInfoList = new ArrayList<>();

		if (chatMember != null) {
			final String userId = chatMember.getUserId();

			final UserInfo userInfo = new UserInfo();
			userInfo.setUserId(userId);
			userInfo.setProfile(ManagedObjectFactory.UserProfile.findByJid(userId));
			userInfoList.add(userInfo);
		}

		return userInfoList;
	}

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Opens room info only for group rooms that are not read-only, passing the room and marking it
     * opened from the chat room, then hides the forward panel.
     */
    private void openChatRoomInfo() {
        if (!(getActivity() instanceof MainActivity)) {
            Log.e(logTag, "MainActivity is null!!");
        } else {
            if (chatRoom.getProperties().getType().equals(ElvavoChatType.GROUP)) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (!chatRoom.getProperties().isReadOnly()) {
                    GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).sendEvent(GoogleAnalyticsEventCatagories.Navigation.SingleEvents.OPEN_CHAT_ROOM_INFO, 1L);
                    mainActivity.getNavigationManager()
                            .beginTransaction().navigateTo(FragmentInfo.CHAT_ROOM_INFO)
                            .setTag(roomId)
                            .setProcessor(new FragmentNavigationManager.FragmentProcessor() {
                                @Override
                                public void process(Fragment fragment, FragmentInfo fragmentInfo) {
                                    ((ChatRoomInfoFragment) fragment).setChatRoom(chatRoom);
                                    ((ChatRoomInfoFragment) fragment).setOpenedFromChatRoom(true);
                                }
                            }).commit();
                    showForwardPanel(false);
                }
            }
        }
    }

    @Override
    protected void loadChatBackground() {
        loadBackgroundImage(mChatRoomBg, new SimpleBitmapDisplayer());
    }

    /**
     * Sets up the editor, list, adapter, share panel and touch handling, shows the first-run
     * tutorials once, and sets currentTheme by room type.
     */
    private void setupChatRoomViews() {
        if (chatRoom == null) {
            Log.fatal(logTag, "Check the code mChatroom is null!!!");
            return;
        }

        setEditPanelVisible(!chatRoom.getProperties().isReadOnly());

        if (mEditText != null) {
            // When the editor gains focus, any open panel and the share panel close.
            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    View panel = openPanel;
                    if (panel != null && panel.isShown() && b) {
                        panel.setVisibility(View.GONE);
                        if (mShareViewPanel == panel) {
                            inputBar.setSharePanelShown(false);
                        }
                        clearFocusedView(panel);
                    }

                    //Message edit text got focus so must hide the share panel.
                    if (b) {
                        hideSharePanel();
                        inputBar.setSharePanelShown(false);
                    }
                }
            });

            // The list margin follows the input height every time the editor lays out.
            mEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateChatListMargin();
                }
            });

            /* System team isn't allow to chat */
            if (chatRoom.getProperties().getType() == ElvavoChatType.SYSTEM_TEAM) {
                mEditText.setEnabled(false);
                mEditText.setFocusable(false);
            }
        }

        mListView.setClickable(true);
        // canLoadMore both reports and starts the load: it posts LOAD_MORE and returns true when
        // more is available.
        mListView.setOnLoadMoreListener(new LoadMoreTopListView.OnLoadMoreTopListener() {
            @Override
            public boolean canLoadMore() {
                if (canLoadMore) {
                    uiHandler.obtainMessage(1180, LoadMsgsType.LOAD_MORE.ordinal(), -1).sendToTarget();
                    return true;
                } else
                    return false;
            }

            @Override
            public void onLoadMore(boolean serverHasMoreChatHistory) {
                if (chatAdapter != null)
                    chatAdapter.setLoadingMore(serverHasMoreChatHistory);
            }

            @Override
            public void onFooterVisibilityChanged(boolean visible) {
                if (chatAdapter != null)
                    chatAdapter.setFooterVisible(visible);
            }
        });
        // A highlight set by openReplyMessage is cleared by the first drag after it came into
        // view. Example: highlight at 12 with rows 10 to 15 visible sets highlightScrolling; the
        // next drag clears it and stores -100 as the highlighted position.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean highlightScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (highlightScrolling && RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    //Clear the highlight
                    chatAdapter.clearHighlight();
                    mListView.setHighlightedPosition(-100);
                    highlightScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mListView == null || !isVisible()) {
                    return;
                }

                int highlightPosition = mListView.getHighlightedPosition();
                if (highlightPosition >= 0 && !highlightScrolling) {
                    int firstVisible = mListView.getFirstVisiblePosition();
                    int lastVisible = mListView.getLastVisiblePosition();
                    if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION) {
                        highlightScrolling = highlightPosition >= firstVisible && highlightPosition <= lastVisible;
                    }
                }
            }
        });


        chatAdapter = new ChatRoomAdapter((MainActivity) getActivity(), this);
        mListView.setAdapter(chatAdapter);

        loadSharePanelTabs(false);

        // The overlay blocks touches and reports them to handleTouchEvent; its return value is
        // consumeTouch.
        mInterceptFrameLayout.setInterceptMode(InterceptMode.BLOCKALL);
        mInterceptFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                handleTouchEvent(event);

                return consumeTouch;
            }
        });

        //show tutorial only the first time
        if (PrefStore.getBoolean("firstTimeUser", true) && !chatRoom.getProperties().isReadOnly() && !isEditing) {
            if (ConfigUtils.isTimeoutMessageEnabled()) {
                showTutorialLayout(R.layout.timeout_message_tutorial_1, false);
            } else {
                showTutorialLayout(R.layout.audio_message_tutorial, true);
            }

            // The flag is cleared right away, so the tutorial shows only once.
            PrefStore.putBoolean("firstTimeUser", false);
            isDynamicLayerShown = true;
        }

        //Update the state of the input text bar
        if (!isEditing) {
            updateInputBarState();
        }

        if (chatRoom == null) {
            currentTheme = "default";
        } else {
            // Group rooms use their own theme and apply it only when it is non-empty. System team
            // rooms use "elvavo", and every other type uses "default".
            if (chatRoom.getProperties().getType().equals(ElvavoChatType.GROUP)) {
                currentTheme = chatRoom.getTheme();
                if (!TextUtils.isEmpty(currentTheme)) {
                    applyTheme(currentTheme, roomId);
                }

            } else if (chatRoom.getProperties().getType().equals(ElvavoChatType.SYSTEM_TEAM)) {
                currentTheme = "elvavo";

            } else {
                currentTheme = "default";
            }
        }
    }

    /**
     * Example: a 120 px input and a hidden 0 px SMS panel give a 120 px bottom margin.
     */
    private void updateChatListMargin() {
        int height = mMessageContent.getHeight();
        int smsPanelHeight = mSmsPanel.getHeight();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatListParent.getLayoutParams();
        params.setMargins(0, 0, 0, height + smsPanelHeight);
        mChatListParent.setLayoutParams(params);
    }

    /**
     * Example: store enabled with 3 store items gives a count of 4, passed to createSharePanelTab
     * for sizing.
     */
    private void loadSharePanelTabs(final boolean reloadTabs) {
        final int count = (ConfigUtils.isStoreEnabled() ? 1 : 0) + ConfigUtils.getStoreItemCount();

        // The tab list is built on ElvavoServiceExecutor. It is then handed to uiHandler, so the
        // panel itself is set up on the handler's thread and not on the worker.
        Runnable action = new Runnable() {
            @Override
            public void run() {
                final ChatRoomSharePanelTabFactory factory = new ChatRoomSharePanelTabFactory(getActivity(), ChatRoomFragment.this);
                final List<TabObjectBase> tabs = new ArrayList<>();
                TabObjectBase tab;

                for (SharePanelType type : SharePanelType.values()) {
                    tab = new TabObjectBase();
                    tab.setFactory(factory);

                    // Emoticons get one tab. Other enabled types add one lower tab per asset
                    // package, tagged "type|packageId", and the type's own tab object is not
                    // added. The recent tab is added even when disabled.
                    if (ConfigUtils.isSharePanelTypeEnabled(type)) {
                        tab.setIndicator(createSharePanelTab(type, count));

                        if (type == SharePanelType.emoticon) {
                            tab.setTag(type); // Add the tab if the type is emoticon
                            tabs.add(tab);
                        } else {
                            tab.setTag(type); // Add the tab with configured Asset Items
                            List<IAssetPackage> assetItems = AssetUtils.getAssetPackages(type.name());

                            if (!assetItems.isEmpty()) {
                                for (IAssetPackage assetItem : assetItems) {
                                    TabObjectBase lowerTab = new TabObjectBase();

                                    lowerTab.setTag(type.name() + "|" + assetItem.getPackageId());
                                    lowerTab.setFactory(factory);

                                    lowerTab.setIndicator(createTabWithIcon(assetItem.getPackageTabIconPath()));

                                    tabs.add(lowerTab);
                                }
                            }
                        }
                    } else if (type == SharePanelType.recent) { // Always show recent tab even it's disabled
                        tab.setTag(type);
                        tab.setIndicator(createSharePanelTab(type, count));

                        tabs.add(tab);
                    }
                }

                // A reload posts code 1220, the first setup 1210.
                if (reloadTabs) {
                    uiHandler.obtainMessage(1220, tabs).sendToTarget();
                } else {
                    uiHandler.obtainMessage(1210, tabs).sendToTarget();
                }
            }
        };

        ElvavoServiceExecutor.execute(action);
    }

    /**
     * Remembers the selected upper tab, replaces the content, and after clicking back restores
     * that tab.
     */
    private void setupSharePanelTabs(List<TabObjectBase> tabs) {
        final int currentTab = mShareViewPanel.getCurrentUpperTab();
        mShareViewPanel.setupContent(tabs);
        mShareViewPanel.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabChanged(TabObjectBase tabBase) {
                Object tag = tabBase.getTag();

                if (tag instanceof SharePanelType) {
                    SharePanelType type = (SharePanelType) tag;
                    trackSharePanelEvent(type);
                }
            }

            @Override
            public void onResetTab() {
                mShareViewPanel.setCurrentTab(0);
            }
        });

        View backBtn = mShareViewPanel.getBackButton();
        if (backBtn != null) {
            backBtn.callOnClick();
            mShareViewPanel.setCurrentTab(currentTab);
        }
    }

    /**
     * Sets the content, store button and optional store tab, and a tab change listener that
     * records analytics.
     */
    private void initSharePanel(List<TabObjectBase> tabs) {
        mShareViewPanel.setupContent(tabs);

        int color = getResources().getColor(R.color.chatroom_share_panel_bg);


        ResponsiveUiHelper.resizeView(mShareViewPanel.getBackButton());

        mShareViewPanel.setStoreButtonClickListener(storeClickListener);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (ConfigUtils.isStoreEnabled()) {
            storeTabView = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            storeTabView.setBackgroundColor(0x00000000);
            ResponsiveUiHelper.resizeTabView(storeTabView);
            storeTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) getActivity();

                    if (mainActivity != null) {
                        mainActivity.getNavigationManager().beginTransaction().setFragmentInfo(FragmentInfo.STORE).commit(); // Go to Store Fragment
                    }
                }
            });

            mShareViewPanel.addLowerTabView(R.id.lower_tab_scroll_linear, storeTabView, color);
        }

        mShareViewPanel.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {

            @Override
            public void onTabChanged(TabObjectBase tabBase) {
                Object tag = tabBase.getTag();

                if (tag instanceof SharePanelType) {
                    SharePanelType type = (SharePanelType) tag;
                    trackSharePanelEvent(type);
                }
            }

            @Override
            public void onResetTab() {
                int index = 0;
                mShareViewPanel.setCurrentTab(index);
            }
        });

        mShareViewPanel.setTabWidgetBgColor(color);
        if (ConfigUtils.getStoreItemCount() == 1 && !ConfigUtils.isStoreEnabled()) {
            // close lower tab widget if only one store item existed before
            mShareViewPanel.hideLowerTabWidget();
        }
    }

    /**
     * Back is claimed in order by ephemeral popups, the attachments panel, the share panel and any
     * open panel. Only when nothing claims it are messages marked read and false returned.
     */
    @Override
    public boolean onBackPressed() {
        boolean isBackPressHandled = false;
        for (ShowEphemeralTask ephemeralTask : ephemeralTasks.values()) {
            // |= asks every task, not just the first that claims the press.
            isBackPressHandled |= ephemeralTask.handleBackPressed();
        }

        if (attachmentsPanel != null && attachmentsPanel.isOpen()) {
            attachmentsPanel.hide(getAttachButton());
            isBackPressHandled = true;
        }

        if (isBackPressHandled || hideSharePanel()) {
            return true;
        }

        View panel = this.openPanel;
        if (panel != null) {
            if (!mEditBgPanel.isShown()) {
                setEditPanelVisible(true);
            }

            panel.setVisibility(View.GONE);
            if (mShareViewPanel == panel) {
                inputBar.setSharePanelShown(false);
            }

            clearFocusedView(panel);

            if (getView() != null) {
                getView().invalidate();
                getView().requestLayout();
            }
            return true;
        }

        markMessagesAsRead();

        return false;
    }

    /**
     * Banner buttons record chatStarted and slide the banner away; the info panel's cancel drops
     * the reply and the forward staging.
     */
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            /* Special Case: Unknown User Banner */
            case R.id.unknown_user_close_btn:
                chatStarted = true;
                hideUnknownUserBanner();
                break;

            case R.id.block_user:
                BlockUserHelper blockUserHelper = new BlockUserHelper(ChatRoomFragment.this);
                blockUserHelper.blockUsers(participants, chatRoom.getId());

                chatStarted = true;
                hideUnknownUserBanner();
                break;

            case R.id.add_user:
                addElvavoFriend();
                chatStarted = true;
                hideUnknownUserBanner();
                break;

            /* Chat Info Panel */
            case R.id.chat_room_info_content_cancel:
                replyMessage = null;
                pendingMessages = null;
                setInfoPanelVisible(false);
                showForwardPanel(false);
                break;
        }
    }

    /**
     * The banner stops taking clicks at once, slides up by its own height over 200 ms, and is
     * hidden when the animation ends if the view is still bound.
     */
    private void hideUnknownUserBanner() {
        mUnknownUserView.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mUnknownUserView, "translationY", 0, -mUnknownUserView.getHeight()).setDuration(200);
        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mUnknownUserView != null) {
                    mUnknownUserView.setVisibility(View.GONE); // Hide the banner.
                }
            }
        });

        animator.start();
    }

    /**
     * Needs network and a mass market connection. A result code other than NO_ERROR shows an error
     * at once; the response packet arrives later and shows an error while visible if it is not a
     * presence or is of error type.
     */
    private void addElvavoFriend() {
        if (!ElvavoNetworkUtil.isNetworkAvailable()) {
            ElvavoDialogFactory.getInstance().createNoNetworkDialog(getContext()).show();
            return;
        }

        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket massMarket = connect == null ? null : connect.getMassMarket();

        if (massMarket == null) {
            ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
            return;
        }

        int result = massMarket.addFriend(participants.get(0).getUserId(), new IElvavoPacketListener() {
            @Override
            public void onPacketReceived(String id, IElvavoPacket elvavoPacket) {
                if (!(elvavoPacket instanceof ElvavoPresence)) {
                    Log.e(logTag, "addElvavoFriend response is not ElvavoPresence: " + elvavoPacket.getClass().getName());
                    if (isVisible()) {
                        ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
                    }
                    return;
                }

                ElvavoPresence presence = (ElvavoPresence) elvavoPacket;
                if (ElvavoPresence.Type.error.equals(presence.getType())) {
                    Log.e(logTag, "addElvavoFriend response error: " + elvavoPacket.getClass().getName());
                    if (isVisible()) {
                        ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
                    }
                } else {
                    Log.info(logTag, "Done addElvavoFriend: " + elvavoPacket.getClass().getName());
                }
            }
        });

        if (result != ElvavoError.NO_ERROR.getCode()) {
            Log.e(logTag, "Can't add Elvavo friend. Error: " + ElvavoError.fromCode(result).name());
            ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
            return;
        }
    }

    /**
     * Shows a prompt whose verify button logs the event and opens AccountVerificationFragment
     * added on top.
     */
    private void showAccountVerificationDialog() {
        if (getActivity() == null) {
            Log.e(logTag, "getActivity() = null!");
        } else {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().createAlertDialogBuilder(getActivity());

            if (builder != null) {
                builder.b(R.string.VERIFICATION_ACCOUNT_POPUP_MESSAGE);
                builder.c(R.string.VERIFICATION_VERIFY_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoogleAnalyticsManager.getInstance(getActivity()).sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.VERIFY_NOW, 1L);
                        ((MainActivity) getActivity()).getNavigationManager().beginTransaction().setFragment(new AccountVerificationFragment()).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).commit();
                    }
                });

                builder.c();
            } else {
                Log.e(logTag, "Failed to get AlertDialog!");
            }
        }
    }

    /**
     * Input filter for the SMS editor: while a fixed text is set, edits are replaced by the
     * matching part of that text.
     */
    private static class MySmsInputFilter implements InputFilter {
        private final String fixedText;

        public MySmsInputFilter(String fixedText) {
            this.fixedText = fixedText;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result = null;
            if (!Strings.isNullOrEmpty(fixedText)) {
                if (dstart < dend && dstart < fixedText.length()) {
                    if (dend > fixedText.length()) {
                        SpannableString string = new SpannableString(fixedText.substring(dstart, fixedText.length()));
                        result = string;
                        string.setSpan(new ForegroundColorSpan(ApplicationClass.getInstance().getResources()
                                .getColor(com.welvetra.wispiapp.R.color.conf_primary_text_color)), 0, string.length(),
                                33);
                    } else {
                        result = fixedText.substring(dstart, dend);
                    }
                } else if (dstart < fixedText.length()) {
                    result = "";
                }
            }
            return result;
        }
    }

    // Shows the SMS panel and restores the draft, trimmed to what the rate table allows
    private void setupSmsPanel() {
        if (chatRoom == null) {
            Log.e(logTag, "Chat Room Object is empty!");
        } else {
            mSmsPanel.setVisibility(0);
            mCountMsg.setVisibility(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatListParent.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.bottomMargin;
            mChatListParent.setLayoutParams(layoutParams);
            String draft = chatRoom.getDraftText();
            boolean emptyDraft = Strings.isNullOrEmpty(draft);
            if (emptyDraft) {
                draft = "";
            } else {
                mEditText.setText(draft);
            }
            inputBar.setSmsSendEnabled(!emptyDraft || hasSelectedMessages());
            Phonenumber.PhoneNumber number;
            if (phoneNumber != null) {
                number = PhoneUtil.parseNumber(phoneNumber);
            } else {
                number = null;
            }
            if (number == null) {
                Log.warn(logTag, "Cannot get other party number in SMS chatroom!");
                mRealTimeSmsCost.setText("");
            } else {
                // The draft is cut to what the rate table allows for the destination region; when
                // it is cut, the shorter text replaces the editor content.
                AtomicBoolean truncated = new AtomicBoolean(false);
                String smsText = ManagedObjectFactory.ElvavoRateTable.limitSmsText(
                        PhoneNumberUtil.getInstance().d(number), draft, 5, truncated);
                if (truncated.get()) {
                    mEditText.setText(smsText);
                    mEditText.setFilters(new InputFilter[]{new MySmsInputFilter(null)});
                }
                Selection.setSelection(mEditText.getText(), mEditText.getText().length());
                updateSmsCost();
                updateBalanceDisplay();
            }
        }
    }

    /**
     * Creates the no-credit dialog once and shows the same one later. Buy opens the balance page
     * when the credit type is non-zero and the page is enabled, otherwise the buy-credit reminder.
     */
    private void showNoCreditDialog() {
        if (getActivity() == null) {
            Log.e(logTag, "getActivity() = null!");
        } else if (alertDialog != null) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } else {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().createBuilder(getActivity());
            if (builder != null) {
                builder.b(com.welvetra.wispiapp.R.string.SMS_NOTSENT_NO_CREDIT);
                DialogInterface.OnClickListener buyListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        if (ElvavoDatabase.UserCredit.CREDIT_TYPE.intValue() != 0 && ConfigUtils.isBalancePageEnabled()) {
                            ChatRoomFragment.this.openBalancePage();
                        } else {
                            ChatRoomFragment.this.showBuyCreditReminder();
                        }
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {}
                };
                builder.b(com.welvetra.wispiapp.R.string.account_buy_credit, buyListener);
                builder.a(com.welvetra.wispiapp.R.string.CANCEL, cancelListener);
                alertDialog = builder.c();
            } else {
                Log.e(logTag, "Failed to get AlertDialog!");
            }
        }
    }

    /**
     * Go now logs the event and opens the buy-credit URL; both buttons dismiss.
     */
    private void showBuyCreditReminder() {
        String goNow = getString(com.welvetra.wispiapp.R.string.ACCOUNT_GONOW);
        String message = getString(com.welvetra.wispiapp.R.string.ACCOUNT_OK);
        String cancel = getString(com.welvetra.wispiapp.R.string.CANCEL);
        if (getActivity() != null) {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance()
                    .createMessageBuilder(getActivity(), getString(com.welvetra.wispiapp.R.string.reminder), message, 0);
            builder.a(goNow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance())
                            .sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.BUY_CREDIT, 1L);
                    ChatRoomFragment.openUrl(ChatRoomFragment.getBuyCreditUrl(), ChatRoomFragment.this.getActivity());
                    di.dismiss();
                }
            });
            builder.b(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            builder.c();
        }
    }

    private void openBalancePage() {
        BalanceUtils.openBalancePage(getContext());
    }

    /**
     * Returns false if parsing or starting the view intent throws, for example when no app handles
     * it.
     */
    public static boolean openUrl(String url, Activity activity) {
        boolean opened;
        try {
            Uri uri = Uri.parse(url);
            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
            opened = true;
        } catch (Exception e) {
            Log.info(logTag, e.toString());
            opened = false;
        }
        return opened;
    }

    /**
     * Replaces every "[lang]" in the configured URL with the saved language, or the default
     * language when none is saved; a null value becomes empty.
     */
    public static String getBuyCreditUrl() {
        String url = ApplicationClass.getInstance().getApplicationContext()
                .getString(com.welvetra.wispiapp.R.string.conf_buy_credit_url);
        String language = PrefStore.getString("com.elvavo.application.language.string", ConfigUtils.getDefaultLanguage().name());
        return url.replaceAll("\\[lang\\]", language == null ? "" : language);
    }

    /**
     * SendMessage sends the asset with the reply record; PlayAsset previews it unless a call is
     * active.
     */
    private void handleAssetAction(AssetUtils.AssetType type, String assetId, String assetPath, SharePanelActionType actionType) {
        if (chatRoom != null) {
            switch (actionType) {
                case SendMessage:
                    {
                        chatRoom.sendAssetMessage(type.toString(), assetId, assetPath, 0.0, 0.0, getReplyRecordId());
                        break;
                    }
                case PlayAsset:
                    if (!CallUtils.isCallActive(getActivity())) {
                        playAsset(type, assetPath);
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.e(logTag, "mChatroom null!");
        }
    }

    /**
     * A room notice replaces the title through code 1080.
     */
    @Override
    public void onRoomNotice(String roomId, String notice) {
        uiHandler.obtainMessage(1080, notice).sendToTarget();
    }

    @Override
    public void onRoomUnavailable(String roomId) {}

    /**
     * Stores the new theme, applies it unless detached or empty, then refreshes the menu on the
     * main thread.
     */
    @Override
    public void onThemeChanged(String roomId, final String theme) {
        ElvavoServiceExecutor.executeInBackground(new Runnable() {
            @Override
            public void run() {
                ChatRoomFragment.this.currentTheme = theme;
                if (!ChatRoomFragment.this.isDetached() && !TextUtils.isEmpty(ChatRoomFragment.this.currentTheme)) {
                    ChatRoomFragment.this.applyTheme(ChatRoomFragment.this.currentTheme, ChatRoomFragment.this.roomId);
                }
                Log.info(logTag, "invalidateOptionsMenu for Theme Changed");
                ElvavoServiceExecutor.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ChatRoomFragment.this.getActivity() != null) {
                            ChatRoomFragment.this.getActivity().invalidateOptionsMenu();
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the animation done and, while the adapter reports loaded, flushes its held updates and
     * clears that flag.
     */
    @Override
    public boolean onFragmentAnimationEnd(Animation animation, int enterAnim) {
        isEditing2 = true;
        Log.info(logTag, "onFragmentAnimationEnd " + enterAnim);
        if (chatAdapter.isLoaded()) {
            chatAdapter.flushPendingUpdates();
            chatAdapter.setLoaded(false);
        }
        return true;
    }

    @Override
    public void onStateChanged(String roomId, boolean joined) {}

    @Override
    public void onParticipantAdded(String roomId, DBChatParticipant participant) {
        // The participant is converted to a ElvavoChatMember before posting. Removal below posts
        // only the JID.
        uiHandler.obtainMessage(1040,
                ElvavoChatMember.fromParticipant(participant)).sendToTarget();
    }

    @Override
    public void onParticipantRemoved(String roomId, DBChatParticipant participant) {
        uiHandler.obtainMessage(1050,
                participant.getJid()).sendToTarget();
    }

    @Override
    public void onParticipantUpdated(String roomId, DBChatParticipant participant) {}

    @Override
    public void onRoomEvent(String roomId) {}

    /**
     * Marks a room load in progress for onPause.
     */
    @Override
    public void onRoomLoading(String roomId) {
        isLoading.set(true);
    }

    /**
     * Code 1070 closes panels, hides the edit panel and sets the room state to editing.
     */
    @Override
    public void onRefreshRequested(final String roomId) {
        uiHandler.sendEmptyMessage(1070);
    }

    @Override
    public void onDateChanged(String roomId, Date newDate) {}

    private void sendRichMessage(IM800Message.MessageContentType type, HashMap<String, String> fields) {
        chatRoom.sendRichMessage(type, fields, 0.0, 0.0, getReplyRecordId());
    }

    public void sendFile(File fileToSend, String fileType, String fileName) {
        chatRoom.sendFileMessage(fileToSend, fileType, null, fileName, 0.0, 0.0, null, getReplyRecordId());
    }

    public void sendStickerMessage(String string, int tpid) {
        chatRoom.sendStickerMessage(string, tpid, 0.0, 0.0, getReplyRecordId());
    }

    /**
     * True while either multi-select or message edit is active.
     */
    @Override
    public boolean isSelectionMode() {
        return isChatActionModeActive() || isEditActive();
    }

    private boolean isEditActive() {
        return editActionMode != null && editActionMode.isActive();
    }

    private boolean isChatActionModeActive() {
        return (actionMode != null && actionMode.isActionModeActive());
    }

    /**
     * In selection mode reports whether the id is selected; in edit mode whether it is the edited
     * id; otherwise false.
     */
    @Override
    public boolean isMediaCached(String messageId) {
        boolean cached = false;
        if (!TextUtils.isEmpty(messageId)) {
            if (isChatActionModeActive()) {
                cached = actionMode.isMessageSelected(messageId);
            } else if (isEditActive()) {
                cached = messageId.equals(editMessageId);
            }
        }
        return cached;
    }

    /**
     * A long click may start selection when there is no mode, an empty selection, or an inactive
     * mode.
     */
    @Override
    public boolean canStartLongClick() {
        return actionMode == null ||
                actionMode.isSelectionEmpty() ||
                !actionMode.isActionModeActive();
    }

    @Override
    public boolean isSelecting() {
        return isChatActionModeActive() && actionMode.hasSelection();
    }

    /**
     * Enters inline edit: records the id, creates EditMessageActionMode and passes it to the
     * activity, and puts the body into the editor with the cursor at the end. Non-normal messages
     * keep confirm enabled when empty. The keyboard opens and any reply is dropped.
     */
    @Override
    public void editMessage(DBChatMessage message) {
        editMessageId = message.getMessageId();
        editActionMode = new EditMessageActionMode();
        ((AppCompatActivity) getActivity()).b(editActionMode);
        editActionMode.start();

        String editContent = message.getBody();
        inputBar.reset();

        forceSendEnabled = IM800Message.MessageContentType.normal != message.getContentType();
        if (!TextUtils.isEmpty(editContent)) {
            mEditText.setText(editContent);
            mEditText.setSelection(editContent.length());
        } else {
            mEditText.setText("");
        }
        updateInputState();
        chatAdapter.flushPendingUpdates();
        hideSharePanel();
        toggleSoftInput2(true);

        replyMessage = null;
        setInfoPanelVisible(false);
    }

    /**
     * Input is enabled only while the service is ready.
     */
    private void updateInputState() {
        boolean enableInputBar = isElvavoServiceReady();
        if (enableInputBar) {
            inputBar.enableInput();
        } else {
            inputBar.disableInput();
        }
    }

    /**
     * Enabled for non-blank text or when forceSendEnabled is set.
     */
    private void updateSendButton() {
        boolean empty = mEditText.getText().toString().trim().isEmpty();
        inputBar.setSendEnabled(!empty || forceSendEnabled);
    }

    /**
     * Searches the adapter for the reply's record id. Found: highlight and scroll, centring when
     * the target is at most 30 rows above the first visible row; for example first visible 50 and
     * target 25 centres, target 10 jumps. Not found: a SCROLL_TO load is posted with the record.
     */
    @Override
    public void openReplyMessage(final DBChatMessageView replyMessageRecord) {
        String replyId = replyMessageRecord.getMessage().getRecordId();
        int index = -1;
        int count = chatAdapter.getMessageCount();
        for(int i=0; i<count; i++) {
            if (replyId.equals(chatAdapter.getMessageHolder(i).messageView.getMessage().getRecordId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            chatAdapter.highlightMessage(replyId);
            chatAdapter.flushPendingUpdates();
            mListView.setHighlightedPosition(index);
            if (30 >= (mListView.getFirstVisiblePosition() - index)) {
                mListView.scrollToPositionCenter(index);
            } else {
                scrollToPosition(index);
            }
        } else {
            uiHandler.obtainMessage(
                    1180,
                    LoadMsgsType.SCROLL_TO.ordinal(),
                    -1,
                    replyMessageRecord).sendToTarget();
        }
    }

    /**
     * In selection mode toggles the bubble, showing the limit dialog when full; outside any mode a
     * tap may open a new joiner's profile.
     */
    @Override
    public void onBubbleSelected(ChatRoomBubble clicked) {
        DBChatMessageView message = clicked.getMessageView();
        boolean hasExtraData = clicked.getExtraData() != null;
        if (isChatActionModeActive()) {
            if (actionMode.isViewSelected(message)) {
                actionMode.removeFromSelection(message);
            } else {
                if (!actionMode.isSelectionFull()) {
                    actionMode.addToSelection(message, clicked.getBubbleType(), hasExtraData);
                } else {
                    Dialog dialog = ElvavoDialogFactory.getInstance().createSelectionLimitDialog(getContext());
                    dialog.show();
                }
            }
        } else if (!isEditActive()) {
            canSelect(message);
        }
    }

    /**
     * Acts only outside selection, and only for a group system JSON message linking to contacts,
     * which opens that sender's profile.
     */
    @Override
    public boolean canSelect(DBChatMessageView message) {
        boolean openable = false;

        if (!isSelectionMode() && !isSelecting()) {
            {
                final ElvavoChatType type = chatRoom.getRoomData().getChatType();
                final DBChatMessage tempMessage = message.getMessage();

                //Check if new joiner message
                if (type.isGroup() && isNewJoinerMessage(tempMessage)) {
                    openable = true;
                }
            }

            if (openable) {
                String jid = message.getMessage().getSenderJid();
                Log.info(logTag, "Show new joiner profile: " + jid);
                showNewJoinerProfile(jid);
            }
        }

        return openable;
    }

    //Hard coded rule to detect whether the message is sent by a new joiner
    private boolean isNewJoinerMessage(final DBChatMessage tempMessage) {
        return tempMessage.getDirection().isSystemNotification() &&
                (tempMessage.getContentType() == IM800Message.MessageContentType.json) &&
                !TextUtils.isEmpty(tempMessage.getBody()) &&
                tempMessage.getBody().contains("inapp://contacts");
    }

    /**
     * Users with known contacts open UserInfoFragment; others open UnknownUserInfoFragment tagged
     * with the jid before "@", such as "123" from "123@d". Without a user, the contacts list
     * opens.
     */
    private void showNewJoinerProfile(String senderId) {
        final MainActivity activity = (MainActivity) getActivity();

        if (!TextUtils.isEmpty(senderId)) {
            Log.info(logTag, "Show new joiner profile newJoinerJid " + senderId);
            DBElvavoUserView elvavoUserView = ManagedObjectFactory.ElvavoUser.getUserView(senderId);

            if (elvavoUserView != null) {
                HashMap userInfoHashMap = ContactUtils.getUserInfoMap(elvavoUserView.getUserId());

                UnitedUserFragment fragment;
                String backStackTag;
                if (userInfoHashMap.size() == 0) {
                    Log.info(logTag, "Show new joiner profile UnknownUserInfoFragment");
                    String newJoinerJid = elvavoUserView.getJid();
                    String displayName = newJoinerJid.substring(0, newJoinerJid.indexOf("@"));

                    UnknownUserInfoFragment unknownUserInfoFragment = new UnknownUserInfoFragment();
                    unknownUserInfoFragment.setDisplayName(elvavoUserView.getName());
                    unknownUserInfoFragment.setJid(newJoinerJid);
                    unknownUserInfoFragment.setContactType(ContactType.ELVAVO);
                    unknownUserInfoFragment.setProfile(elvavoUserView.getProfile());

                    fragment = unknownUserInfoFragment;
                    backStackTag = displayName;
                } else {
                    Log.info(logTag, "Show new joiner profile UserInfoFragment");

                    UserInfoFragment userInfoFragment = new UserInfoFragment();
                    String[] contactIds = (String[]) userInfoHashMap.keySet().toArray(new String[userInfoHashMap.keySet().size()]);
                    userInfoFragment.setContactIds(elvavoUserView.getUserId(), contactIds);
                    userInfoFragment.setContactType(ContactType.ELVAVO);
                    userInfoFragment.setProfile(elvavoUserView.getProfile());

                    backStackTag = String.valueOf(elvavoUserView.getUserId());
                    fragment = userInfoFragment;
                }

                activity.getNavigationManager().beginTransaction().
                        withFragment(fragment).
                        withTag(backStackTag).commit();
                return;
            }
        }
        activity.getNavigationManager().beginTransaction().
                withFragmentInfo(FragmentInfo.CONTACTS).commit();
    }

    /**
     * A selectable bubble starts selection mode with that message; while a mode is active, or when
     * the bubble is not selectable, the long press acts as a tap.
     */
    @Override
    public void startSelection(ChatRoomBubble clicked) {
        Log.info(logTag, "onLongClickMessage " + clicked);
        DBChatMessageView message = clicked.getMessageView();

        if (!isSelectionMode() && clicked.isSelectable()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                actionMode = new ChatMessageActionMode(message, clicked.getBubbleType());
                ((AppCompatActivity) activity).b(actionMode);
                actionMode.start();
            }
        } else {
            onBubbleSelected(clicked);
        }
    }

    /**
     * Removes a message. When it was the first anchored id, the anchor moves to the next id's
     * timestamp; when that timestamp cannot be read, ids are polled and the read retried while any
     * remain. Any other anchored id is just removed. A REMOVE_MSG load is posted in every case.
     */
    @Override
    public void openBrowser(final String messageId) {
        ChatRoomUtil.handleMessageRemoved(messageId, chatRoom);

        if (!TextUtils.isEmpty(messageId) && messageIds != null && messageIds.contains(messageId)) {
            if (messageId.equals(getFirstMessageId())) {
                messageIds.poll();
                String nextMessageId = getFirstMessageId();
                if (!TextUtils.isEmpty(nextMessageId)) {
                    Long time = null;
                    do {
                        DBChatMessage chatMessage = findMessage(nextMessageId);
                        if (chatMessage != null) {
                            //Time is used here instead of ID
                            time = chatMessage.getTimestamp(-1L);
                            if (time == -1) {
                                time = null;
                            }
                        }
                        if (time != null) {
                            anchorTime = time;
                            break;
                        } else {
                            Log.info(logTag, "It should not happen, cannot obtain the time from message " +
                                    nextMessageId + " ?");
                            messageIds.poll();
                        }
                    } while (!messageIds.isEmpty()); //This loop is ejected in first successful read
                }
            } else {
                messageIds.remove(messageId);
            }
        }
        uiHandler.obtainMessage(
                1180,
                LoadMsgsType.REMOVE_MSG.ordinal(),
                -1,
                messageId).sendToTarget();
    }

    /**
     * Looks in the adapter's holders first and falls back to the database.
     */
    private DBChatMessage findMessage(String messageId) {
        DBChatMessage chatMessage = null;

        if (!TextUtils.isEmpty(messageId)) {
            ManagedObjectContext context = new ManagedObjectContext();
            List<MessageHolder> holders = chatAdapter.getMessages();
            if (holders != null) {
                MessageHolder holder = null;
                for (Iterator<MessageHolder> it = holders.iterator(); it.hasNext(); ) {
                    holder = it.next();
                    chatMessage = holder.messageView.getMessage();
                    if (messageId.equals(chatMessage.getMessageId())) {
                        break;
                    }
                    chatMessage = null;
                }
            }
            if (chatMessage == null) {
                chatMessage = ManagedObjectFactory.ChatMessage.getChatMessage(messageId, false, context);
            }
        }

        return chatMessage;
    }

    /**
     * Each id goes through openBrowser, which removes it from the list.
     */
    public void removeMessages(String[] messageIds) {
        if (messageIds != null) {
            for (String messageId : messageIds) {
                openBrowser(messageId);
            }
        }
    }

    /**
     * Deletes each id through the room.
     */
    public void hideMessages(String[] messageIds) {
        if (messageIds != null) {
            for (String messageId : messageIds) {
                chatRoom.deleteMessage(messageId);
            }
        }
    }

    @Override
    public void forwardMessage(ElvavoMessage message) {
        if (message != null) {
            forwardMessages(new ElvavoMessage[]{message}, false);
        }
    }

    /**
     * Closes a picker on top, then sets the reply. The sender name comes from the participant when
     * known; otherwise GetUserNameTask resolves it and the reply is set on the main thread only if
     * still visible.
     */
    @Override
    public void replyToMessage(ReplyContent replyContent) {
        closeReplyFragment();
        final ReplyContent reply = replyContent;
        DBChatMessageView chatMessageView = reply.chatMessageView;
        final String title = reply.forwardPostInfo == null ? reply.contentTitle : reply.forwardPostInfo.formatTitle(reply.contentTitle);
        final DBChatMessage message = chatMessageView.getMessage();
        final DBChatParticipantView participantView = chatMessageView.getParticipant();
        if (participantView != null) {
            String userName = participantView.getDisplayName();
            setReplyMessage(title, reply.replyImage, message, userName);
        } else {
            GetUserNameTask task;
            String senderId = chatMessageView.getSenderId();
            final String userId = TextUtils.isEmpty(senderId) ? chatMessageView.toElvavoMessage().getSender().getJid() : senderId;

            task = new GetUserNameTask(userId, chatRoom, getElvavoConnect(), new GetUserNameTask.GetUserNameCallback() {
                @Override
                public void onUserNameReceived(final String userName) {
                    ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isVisible()) {
                                setReplyMessage(title, reply.replyImage, message, userName);
                            }
                        }
                    });
                }
            });
            task.execute();
        }
    }

    /**
     * Returns to this room only while the fragment on top is visible and resumed.
     */
    private void closeReplyFragment() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && pendingFragment != null && pendingFragment.isVisible() && pendingFragment.isResumed()) {
            activity.getNavigationManager().returnTo(FragmentInfo.CHAT_ROOM, roomId);
            pendingFragment = null;
        }
    }

    private void setReplyMessage(String contentTitle, String mediaUrl, DBChatMessage message, String userName) {
        replyMessage = new ReplyMessage(message.getMessageId(), contentTitle, mediaUrl, message.getRecordId(), userName);
        showReplyPanel(replyMessage);
    }

    /**
     * The reply image loads asynchronously; ReplyImageDownloadListener shows it when the load
     * succeeds.
     */
    private void showReplyPanel(ReplyMessage replyMessage) {
        setInfoPanelVisible(true);
        final String replyUrl = replyMessage.imageUri;
        if (!TextUtils.isEmpty(replyUrl)) {
            ImageManager.getInstance().load(replyUrl,
                    new ReplyImageDownloadListener(replyUrl));
        } else {
            mInfoPanelContentImage.setVisibility(View.GONE);
        }
        mInfoPanelContentType.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chat_room_reply));
        mInfoPanelContentTitle.setText(replyMessage.senderName);
        mInfoPanelContentSubTitle.setText(ElvavoStringUtils.formatText(replyMessage.content));
    }

    private String getReplyRecordId() {
        return replyMessage != null ? replyMessage.recordId : null;
    }

    /**
     * Opening the panel also opens the keyboard.
     */
    private void setInfoPanelVisible(boolean visible) {
        if (visible) {
            toggleSoftInput2(true);
        }

        mInfoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        mInfoPanelContentTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        mInfoPanelContentSubTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * For list forwards, copies of the selection are kept so cancelling the forward screen
     * restores it and posts 1270. The forwarded content comes from the builder passed to
     * ForwardMainFragment.
     */
    public void forwardMessages(ElvavoMessage[] messages, boolean isForwardList) {

        if (!(getActivity() instanceof MainActivity)) {
            Log.error(logTag, "MainActivity is null!!");
            return;
        }
        final ForwardContentWrapper.Builder forwardContentbuilder = new ForwardContentWrapper.Builder();
        if (isForwardList) {
            final LinkedBlockingDeque<String> cacheIds = new LinkedBlockingDeque<>(actionMode.getSelectedIds());
            final HashMap<String, ReplyContent> cacheContents = new HashMap<>(actionMode.getReplyContents());
            forwardContentbuilder.setCancelListener(new ForwardCancelListener() {
                @Override
                public void onCancel() {
                    pendingMessageIds = cacheIds;
                    replyContents = cacheContents;
                    restoreSelectionState();
                    uiHandler.sendEmptyMessage(1270);
                }
            });
        }
        FragmentNavigationManager manager =
                ((MainActivity) getActivity()).getNavigationManager();
        manager.newTransaction()
                .setFragment(FragmentInfo.MAIN_FORWARD)
                .setProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void process(Fragment fragment, FragmentInfo info) {
                        ((ForwardMainFragment) fragment).setContent(forwardContentbuilder.build());
                    }
                })
                .commit();
    }

    /**
     * Text and SMS bodies lose forward info and incoming ones are formatted; JSON bodies are
     * parsed for their clipboard text. Other types copy nothing.
     */
    @Override
    public void copyMessage(ElvavoMessage elvavoMessage) {

        String contentToCopy = null;
        if (elvavoMessage.getContentType() == null) {
            return;
        }
        switch (elvavoMessage.getContentType()) {
            case normal:
            case sms:
                contentToCopy = ForwardPostInfo.stripForwardInfo(elvavoMessage.getBody());
                if (elvavoMessage.getChatMessage().getDirection() == IM800Message.MessageDirection.INCOMING) {
                    contentToCopy = ElvavoStringUtils.formatText(contentToCopy);
                }
                break;
            case json:
                try {
                    ElvavoJsonMessage jsonMessage = ElvavoJsonMessageFactory.parseJson(ForwardPostInfo.stripForwardInfo(elvavoMessage.getBody()));
                    if (jsonMessage != null) {
                        contentToCopy = jsonMessage.toClipboardString();
                    }
                } catch (Exception e) {
                    Log.warn(logTag, "JSON message type with body is not JSON!", e);
                }
                break;
        }
        if (contentToCopy != null) {
            UiUtils.copyToClipboard(getResources().getText(R.string.simple_text), contentToCopy);
        } else {
            Log.debug(logTag, "copyMessage - Nothing was copied.");
        }
    }

    /**
     * The timestamp is reset off the main thread. A video resend starts VideoShareService if the
     * file still exists, else shows a toast; stickers, animations and voice stickers use
     * resendSticker; everything else uses resend.
     */
    @Override
    public void resendMessage(final ElvavoMessage elvavoMessage, boolean resend) {

        final Activity activity = getActivity();

        if (elvavoMessage == null || activity == null) {
            return;
        }
        ElvavoServiceExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ManagedObjectContext db = new ManagedObjectContext();
                elvavoMessage.getChatMessage().setTimestamp(System.currentTimeMillis());
                db.addManagedObject(elvavoMessage.getChatMessage());
                db.saveContext();
            }
        });

        if (elvavoMessage.getContentType() == IM800Message.MessageContentType.video && resend) {
            String filePath = elvavoMessage.getFilePath();
            clearMessageState(elvavoMessage.getMessageId());
            if (filePath != null && new File(filePath).exists()) {
                Uri uri = PictureCameraHelper.getUriForFile(getContext(), new File(filePath));
                Intent intent = new Intent();
                intent.setData(uri);
                activity.startService(VideoShareService.createIntent(
                        activity,
                        roomId,
                        intent,
                        true,
                        true,
                        elvavoMessage.getBody(),
                        elvavoMessage.getMessageId()));
            } else {
                Toast.makeText(getContext(), R.string.chat_room_file_not_found_error, Toast.LENGTH_SHORT).show();
            }
        } else if (elvavoMessage.getContentType() == IM800Message.MessageContentType.sticker ||
                elvavoMessage.getContentType() == IM800Message.MessageContentType.animation ||
                elvavoMessage.getContentType() == IM800Message.MessageContentType.voice_sticker) {
            chatRoom.resendSticker(elvavoMessage);
        } else {
            chatRoom.resend(elvavoMessage);
        }
    }

    @Override
    public boolean canDeleteMessage(ElvavoMessage message) {
        return chatRoom.isDeletable(message);
    }

    /**
     * Cancels a pending video share for the message.
     */
    @Override
    public void previewMessage(ElvavoMessage elvavoMessage) {
        if (elvavoMessage == null) {
            return;
        }
        VideoShareService.cancel(elvavoMessage.getMessageId());
    }

    @Override
    public void copyText(String recordId) {
        if (isVisible()) {
            SharedMediaActivity.start(getContext(), ElvavoChatType.NATIVE, Lists.newArrayList(new String[]{roomId}), hasPendingAction, recordId);
        }
    }

    /**
     * Keeps the URL until request 211 returns, when onActivityResult opens shared media with it.
     */
    @Override
    public void shareUrl(String text, String url) {
        draftText = url;
        PlaybackUtils.startPlayback(this, text, 211);
    }

    /**
     * Clears the first-ephemeral flag, then resumes the task for this message or builds a popup
     * with the decoded image; consumeTouch holds touches until they end.
     */
    @Override
    public void saveBytes(final DBChatMessageView chatMessageView, final byte[] data) {
        if (PrefStore.getBoolean("firstTimeEphemeral", true)) {
            PrefStore.putBoolean("firstTimeEphemeral", false);
        }
        final String messageId = chatMessageView.getMessage().getMessageId();
        if (ephemeralTasks.containsKey(messageId)) {
            ShowEphemeralTask task = ephemeralTasks.get(messageId);
            if (task != null) {
                consumeTouch = true;
                task.resume();
            }
        } else {
            consumeTouch = true;

            Log.info(logTag, "Ephemeral message size is: " + data.length);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ephemeralView = inflater.inflate(R.layout.chat_room_ephemeral_popup, null);
            final TextView countDown = (TextView) ephemeralView.findViewById(R.id.ephemeral_pop_up_count_down);
            ImageView imageView = (ImageView) ephemeralView.findViewById(R.id.ephemeral_msg_image);

            imageView.setImageBitmap(ChatRoomUtil.decodeBitmap(data));

            PopupWindow ephemeralWindow = new PopupWindow(ephemeralView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (getView() == null) {
                Log.error(logTag, "displayEphemeral getView() == null!");
            }
        }
    }

    /**
     * True for the download most recently started or one still queued.
     */
    @Override
    public boolean isAvailable(String recordId) {
        return recordId != null
                && (TextUtils.equals(pendingRoomId, recordId) || pendingQueue.contains(recordId));
    }

    /**
     * True when the id is at the head of audioQueue.
     */
    @Override
    public boolean isDownloading(String recordId) {
        return recordId != null
                && audioQueue.peek() != null
                && TextUtils.equals(recordId, audioQueue.peek());
    }

    /**
     * When value is true the finished message leaves the queue and playback moves to the next
     * playable one.
     */
    @Override
    public void openLink(String recordId, boolean value) {
        Log.info(logTag, "onAudioPlayingStopped, messageId = " + recordId);

        if (value) {
            removeQueuedMessage(recordId);
            drainAudioQueue();
        }
    }

    // Drops queued audio messages until the adapter accepts the next one
    private void drainAudioQueue() {
        String nextMessageId;
        do {
            nextMessageId = audioQueue.peek();

            if (nextMessageId == null) {
                break;
            }

            // The loop ends at the first id the adapter can scroll to or when the queue empties;
            // every id before it is dropped.
            if (chatAdapter.scrollToMessage(nextMessageId)) {
                break;
            } else {
                removeQueuedMessage(nextMessageId);
            }
        } while (true);
    }

    /**
     * Removes only the first matching id.
     */
    private boolean removeQueuedMessage(String messageId) {
        Iterator<String> iter = audioQueue.iterator();
        while (iter.hasNext()) {
            if (TextUtils.equals(iter.next(), messageId)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * A new play action rebuilds the queue from this message; the download then waits on
     * permission 108.
     */
    @Override
    public void downloadMessage(final DBChatMessageView chatMessageView,
                                final ProgressListener progressListener,
                                boolean newPlayAction) {
        if (newPlayAction) {
            resetAudioQueue(chatMessageView, true);
        }
        requestAudioDownload(chatMessageView, progressListener);
    }

    /**
     * Example: target at 100 and audio holders at 90, 120 and 150 give [target, 120, 150]; without
     * the target, [120, 150].
     */
    private void resetAudioQueue(DBChatMessageView audioMessageView, boolean includeTarget) {
        audioQueue.clear();
        if (includeTarget) {
            audioQueue.add(audioMessageView.getMessage().getMessageId());
        }
        queueAudioAfter(audioMessageView.getMessage().getTimestamp());
    }

    /**
     * Adds later audio messages in holder order, skipping ids already queued.
     */
    private void queueAudioAfter(long targetTimestamp) {
        for (MessageHolder holder : getMessageHolders()) {
            DBChatMessage msg = holder.messageView.getMessage();
            String nextMessageId = msg.getMessageId();
            long nextTimestamp = msg.getTimestamp();

            if (targetTimestamp < nextTimestamp && msg.getContentType() == IM800Message.MessageContentType.audio && !audioQueue.contains(nextMessageId)) {
                audioQueue.add(nextMessageId);
            }
        }
    }

    /**
     * Keeps the bubble weakly until permission 109 returns.
     */
    @Override
    public void onSaveMediaRequested(ChatRoomBubble bubble) {
        firstBubbleRef = new WeakReference<>(bubble);
        ((MainActivity) getActivity()).requestPermission(PermissionRequestAction.WriteExternal, 109);
    }

    /**
     * Keeps the bubble weakly until permission 110 returns.
     */
    @Override
    public void onOpenMediaRequested(ChatRoomBubble bubble) {
        contextBubbleRef = new WeakReference<>(bubble);
        ((MainActivity) getActivity()).requestPermission(PermissionRequestAction.WriteExternal, 110);
    }

    /**
     * Queues the audio after this message without the message itself.
     */
    @Override
    public void queueFollowingAudio(DBChatMessageView chatMessageView) {
        resetAudioQueue(chatMessageView, false);
    }

    // The download starts once the storage permission is granted
    private void requestAudioDownload(DBChatMessageView messageView, ProgressListener progressListener) {
        // Both are read by downloadAudio once permission 108 is granted.
        this.messageView = messageView;
        this.progressListener = progressListener;
        ((MainActivity) getActivity()).requestPermission(PermissionRequestAction.WriteExternal, 108);
    }

    /**
     * Creates the target file, with the incoming prefix for incoming messages. Without a file a
     * toast shows; without a URL the bubble completes and the stored path is cleared. Otherwise
     * progress 0 is reported, the id queued, and the start submitted to the static executor.
     */
    private void downloadAudio() {
        final DBChatMessageView audioMessageView = messageView;
        ProgressListener listener = this.progressListener;
        DBChatMessage message = audioMessageView.getMessage();
        final File audioFile = AudioUtils.createAudioFile(message.getDirection() == IM800Message.MessageDirection.INCOMING ? "incoming_" : null);
        final String messageId = message.getMessageId();
        if (audioFile == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.account_not_find_sdcard, Toast.LENGTH_SHORT).show();
            }
        } else {
            MessageElementFactory.EmbeddedFile embeddedFile = audioMessageView.getEmbeddedFile();
            String url;
            if (embeddedFile == null) {
                url = null;
            } else {
                url = embeddedFile.url;
            }
            if (url != null) {
                if (listener != null) {
                    listener.onProgress(null, 0L);
                }
                pendingQueue.add(messageId);
                final String downloadUrl = url;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The task moves the id from pendingQueue to pendingRoomId and starts the
                        // download unless one is already tracked. Any exception resets the path
                        // and bubble and forgets the future.
                        pendingQueue.remove(messageId);
                        pendingRoomId = messageId;
                        try {
                            if (!pendingFutures.containsKey(messageId)) {
                                Future future = FileDownload.download(new URI(downloadUrl), audioFile.getAbsolutePath(),
                                        new AudioDownloadListener(messageId));
                                pendingFutures.put(messageId, future);
                            }
                        } catch (Exception e) {
                            Log.warn(logTag, "Cannot download the message content!", e);
                            pendingRoomId = null;
                            audioMessageView.toElvavoMessage().setFilePath("");
                            ProgressListener bubbleListener = ChatRoomAudioBubble.getProgressListener(messageId);
                            if (bubbleListener != null) {
                                bubbleListener.onComplete(0, null);
                            }
                            if (pendingFutures.containsKey(messageId)) {
                                pendingFutures.remove(messageId);
                            }
                        }
                    }
                });
            } else {
                Log.error(logTag, "Cannot download the message content!");
                if (listener != null) {
                    listener.onComplete(0, null);
                }
                ElvavoMessage.updateFilePath(messageId, "");
            }
        }
    }

    /**
     * Cancels a download at any stage: started, queued on the executor, waiting in the play queue,
     * or in flight.
     */
    @Override
    public void openEmbeddedUrl(String recordId) {

        if (pendingRoomId != null && pendingRoomId.equals(recordId)) {
            pendingRoomId = null;
        }
        if (pendingQueue.contains(recordId)) {
            pendingQueue.remove(recordId);
        }

        removeQueuedMessage(recordId);

        Future f = pendingFutures.get(recordId);
        if (f != null) {
            f.cancel(true);
        }
    }

    /**
     * When the finger lifts or the gesture is cancelled, every ephemeral task pauses and touches
     * are no longer consumed.
     */
    private void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (ShowEphemeralTask task : ephemeralTasks.values()) {
                    task.pause();
                }
                consumeTouch = false;
        }

    }


    /**
     * Refuses during a call. FACEBOOK-type members with a social contact are called with its
     * social id; other members with none.
     */
    private void startOnNetCall() {
        final CallManager callManager = CallManager.getInstance();
        if (callManager.isInCall()) {
            final ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
            dialogFactory.createCallInProgressDialog(getActivity()).show();
            return;
        }
        if (chatMember == null) {
            Log.warn(logTag, "Contact is null. Return");
            return;
        }

        final String targetId = this.chatMember.getJid();
        if (chatMember.getType() == ElvavoChatType.FACEBOOK) {
            final DBSocialContact socialContact = (DBSocialContact) chatMember.getContact();
            if (socialContact != null) {
                Log.info(logTag, "do onnet call with socialId");
                callManager.makeCall(targetId, socialContact.getSocialId(), false, new ICallSession.Media[0]);
                return;
            }
        }
        Log.info(logTag, "do onnet call ");
        callManager.makeCall(targetId, null, false, new ICallSession.Media[0]);
    }

    /**
     * Off the main thread, rebuilds chatMember as a FACEBOOK or NATIVE member by whether its type
     * is social, finds or creates the room while connected, and opens it on the main thread.
     */
    private void openChatRoom() {

        final Activity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            Log.error(logTag, "MainActivity is null!!");
            return;
        }
        if (chatMember == null) {
            Log.warn(logTag, "Contact is null. Return");
            return;
        }
        ElvavoServiceExecutor.runInBackground(new Runnable() {

            final MainActivity mainActivity = (MainActivity) activity;
            ElvavoChatRoom room = null;

            @Override
            public void run() {
                String phoneNumber = chatMember.getPhoneNumber();

                if (chatMember.getType().isSocial()) {
                    chatMember = new ElvavoChatMember(chatMember.getJid(), phoneNumber, ElvavoChatType.FACEBOOK, chatMember.getName());
                    if (getElvavoConnect() != null) {
                        room = ElvavoChatRoom.getChatRoom(chatMember.getChatRoomId());
                        if (room == null) {
                            room = ElvavoChatRoom.createChatRoom(chatMember);
                        }
                    }
                } else {
                    chatMember = new ElvavoChatMember(chatMember.getJid(), phoneNumber, ElvavoChatType.NATIVE, chatMember.getName());
                    if (getElvavoConnect() != null) {
                        room = ElvavoChatRoom.getChatRoom(chatMember.getChatRoomId());
                        if (room == null) {
                            room = ElvavoChatRoom.createChatRoom(chatMember);
                        }
                    }
                }

                ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (room != null && mainActivity != null) {
                            mainActivity.openChatRoom(room);
                        } else {
                            Log.wtf(logTag, "Activity or ChatRoom is empty! Cannot open chat!");
                        }
                    }
                });
            }
        });
    }

    private void startContactTask() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            Log.error(logTag, "MainActivity is null!!!");
            return;
        }
        if (chatMember == null) {
            Log.warn(logTag, "Contact is null. Return");
            return;
        }
        ElvavoServiceExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Offers a contextual list for non-system, writable rooms. The order arrays map item positions
     * to actions: with order {2, 0, 1}, item 2 starts the call. Groups have call, chat and contact
     * actions; one-to-one rooms call and contact.
     */
    @Override
    public void onParticipantClick(DBChatParticipantView view) {
        ElvavoChatType type = chatRoom.getData().getType();
        if (!type.isSystemType() && !chatRoom.getData().isReadOnly()) {
            chatMember = ElvavoChatMember.fromParticipant(view);
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance()
                    .createDialogBuilder(getActivity(), com.welvetra.wispiapp.R.string.SELECT_ACTION, 0, 0);
            if (type.equals(ElvavoChatType.GROUP)) {
                String[] items = getResources()
                        .getStringArray(com.welvetra.wispiapp.R.array.conf_group_chat_contextual);
                final int[] order = getResources().getIntArray(com.welvetra.wispiapp.R.array.conf_group_chat_contextual_order);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == order[0]) {
                            ChatRoomFragment.this.startOnNetCall();
                        } else if (which == order[1]) {
                            ChatRoomFragment.this.openChatRoom();
                        } else if (which == order[2]) {
                            ChatRoomFragment.this.startContactTask();
                        }
                    }
                });
            } else {
                String[] items = getResources()
                        .getStringArray(com.welvetra.wispiapp.R.array.conf_single_chat_contextual);
                final int[] order = getResources().getIntArray(com.welvetra.wispiapp.R.array.conf_single_chat_contextual_order);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == order[0]) {
                            ChatRoomFragment.this.startOnNetCall();
                        } else if (which == order[1]) {
                            ChatRoomFragment.this.startContactTask();
                        }
                    }
                });
            }
            builder.c();
        }
    }

    @Override
    public void openLocationPreview(LatLng location, String address) {
        ((MainActivity) getActivity()).getNavigationManager().beginTransaction()
                .add(PreviewLocationFragment.newInstance(location, address)).commit();
    }

    /**
     * Example: root height 1920 and a visible frame of 1200 give 720 > 250, so the keyboard counts
     * as shown. Needs the layout to have recorded a height first.
     */
    private boolean isKeyboardVisible() {
        boolean keyboardVisible = false;
        if (mListView != null && mEditBgPanel != null && mInterceptFrameLayout.getOldHeight() != 0) {
            Rect bounds = new Rect();
            mInterceptFrameLayout.getWindowVisibleDisplayFrame(bounds);
            // A large gap between the root view and the visible frame means the soft keyboard is shown.
            int heightDiff = mInterceptFrameLayout.getRootView().getHeight() - (bounds.bottom - bounds.top);
            keyboardVisible = heightDiff > 250;
        }
        return keyboardVisible;
    }

    /**
     * Shows the keyboard only if not already visible, then focuses the editor; hiding also clears
     * focus. Does nothing before the manager or editor exist.
     */
    public void setSoftInputVisible(Boolean visible) {
        if(mEditText != null && inputMethodManager != null) {
        	if(visible) {
				if(!isKeyboardVisible()) {
					inputMethodManager.toggleSoftInputFromWindow(mEditText.getApplicationWindowToken(),
	                        InputMethodManager.SHOW_FORCED, 0);
					mEditText.requestFocus();
				}
        	}
        	else {
        	    inputMethodManager.hideSoftInputFromWindow(
        	            mEditText.getWindowToken(), 0);
        	    mEditText.clearFocus();
        	}
        }
    }


    private String getPicturePath(Uri photoUri) {
        return PictureCameraHelper.getPath(ApplicationClass.getInstance(), photoUri);
    }

    private IElvavoConnect getElvavoConnect() {
        return ApplicationClass.getInstance().getElvavoConnect();
    }

    /**
     * Voice stickers auto-play unless a call is active; animations play unless one is already
     * playing, after closing panels and keyboard; ephemeral messages may show their tutorial once.
     */
    private void autoPlayMessage(DBChatMessageView messageView) {
        switch (messageView.getMessage().getContentType()) {
            case voice_sticker:
            	// No auto play while a call is in progress
            	if(CallUtils.hasActiveCall()) {
            		Log.info(logTag, "Currently have native/voip call, will not auto play message");
            		break;
            	}
                EmbeddedResource emb = messageView.getEmbeddedResource();
                if (emb == null) {
                    Log.wtf(logTag, "How come it is possible! Animation message with no embeddedResource!");
                    return;
                }
                String url = emb.resourceId;
                openAsset(AssetUtils.AssetType.VoiceSticker, url);
                break;
            case animation:
                if(assetPlayer == null || !assetPlayer.isPlaying()) {
                	uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(getActivity() != null) {
								hideSharePanel();
								inputBar.setPanelVisible(false);
								setSoftInputVisible(false);
							}
						}
					});
                	
                    EmbeddedResource embt = messageView.getEmbeddedResource();
                    if (embt == null) {
                        Log.wtf(logTag, "How come it is possible! Animation message with no embeddedResource!");
                        return;
                    }

                    String animationUrl = embt.resourceId;
                    openAsset(AssetUtils.AssetType.Animation, animationUrl);
                }
                break;
            case ephemeral:
                if (!PrefStore.getBoolean("alreadyDisplayEphemeralTutorial", false) && PrefStore.getBoolean("firstTimeEphemeral", true)) {
                    // Display tutorial screen
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                PrefStore.setBoolean("alreadyDisplayEphemeralTutorial", true);
                                if (ConfigUtils.isTutorialEnabled()) {
                                    showTutorialLayout(com.welvetra.wispiapp.R.layout.timeout_message_tutorial_2, false);
                                }
                            }
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void refreshSender(String addr) {
        Log.info(logTag, "Got a message without user profile, query its profile! Jid = " + addr);
        if(!TextUtils.isEmpty(addr)) {
            UserProfileManager.getInstance().requestProfile(addr);
        }
    }

    /**
     * Plays without an event listener.
     */
    @Override
    public void openAsset(final AssetUtils.AssetType type, final String url) {
        playAsset(type, url, null);
    }

    /**
     * Clears a shown overlay first, creates the player on first use, and plays animations on
     * mDynamicLayer and voice stickers as audio.
     */
    @Override
    public void playAsset(final AssetUtils.AssetType type, final String url, AudioPlayerEventListener listener) {
        if(isDynamicLayerShown) {
            hideOverlayLayers(activeLayer == mDynamicLayer);
        }

        if(assetPlayer == null) {
            assetPlayer = new AssetPlayer(getActivity());
        }
        switch (type) {
            case Animation:
                assetPlayer.playAnimation(mDynamicLayer, url);
                break;
            case VoiceSticker:
                assetPlayer.playVoiceSticker(url, listener);
                break;
            default:
                Log.error(logTag, "Not supported asset type to play! - " + type);
                break;
        }
    }

    private void showUnsupportedFileError() {
        ElvavoDialogFactory.getInstance()
                .createDialogBuilder(getActivity(), com.welvetra.wispiapp.R.string.ERROR,
                        com.welvetra.wispiapp.R.string.CHATROOM_UNSUPPORTED_FILE)
                .c();
    }

    @Override
    public void trackSingleEvent() {
        GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance())
                .sendEvent(GoogleAnalyticsEventCatagories.Chat.SingleEvents.EMOTICON_INSERTED, 1L);

        if (mEditText != null) {
            mEditText.invalidate();
        }
    }

    /**
     * In edit mode the id is cleared and the mode finished before sending, and the edit is applied
     * only within the time limit. Blank text forwards staged messages. Other text is sent with the
     * reply record and the typing state set back to ACTIVE.
     */
    private void sendTextMessage(final String textMessage, final ElvavoChatRoom room) {
        Log.info(logTag, "Start to send text message.");
        boolean isEmptyMessage = TextUtils.isEmpty(textMessage.trim());

        // For inline editing message.
        if (isEditingMessage()) {
            boolean legalToEdit = canEditMessages(new String[]{editMessageId});
            String msgIdToEdit = editMessageId;
            editMessageId = null;
            editActionMode.finishActionMode();
            if (!legalToEdit) {
                showExpiredEditDialog();
            } else {
                room.editMessage(msgIdToEdit, textMessage);
            }
        } else if (isEmptyMessage) {
            if (hasSelectedMessages()) {
                forwardSelectedMessages();
            }
        } else {
            // send message.
            room.sendText(textMessage, 0d, 0d, null, getReplyRecordId());
            if (situationManager != null) {
                situationManager.onLocalState(ElvavoMessage.MessageState.ACTIVE);
            }
        }
    }

    /**
     * Needs a non-empty edit id and the input bar in edit mode.
     */
    private boolean isEditingMessage() {
        return !TextUtils.isEmpty(editMessageId) && inputBar != null && inputBar.isEditMode();
    }

    /**
     * Sends the file with the file_sharing_backward_compatibility_message text and the reply
     * record.
     */
    private void sendFileMessage(File file) {
        Log.info(logTag, "Start to send file message");
        String fileSharingBackwardCompatibilityMessage = ApplicationClass.getInstance()
                .getString(com.welvetra.wispiapp.R.string.file_sharing_backward_compatibility_message);
        chatRoom.sendFile(file, (Bitmap) null, (ProgressListener) null, fileSharingBackwardCompatibilityMessage,
                (Double) null, (Double) null, (String) null, getReplyRecordId());
    }

    private void updateLoadCounter(LoadMsgsType type) {
        switch (type) {
            case LOAD_MORE:
                loadMoreCount++;
                break;
            default:
                break;
        }
    }

    /**
     * Applies holders to the adapter per load type. Holders are filtered first and the read marker
     * updated unless disabled. allLoaded is always true here, so setAllIsLoaded receives the
     * inverse of canLoadMore.
     */
    private void updateMessageAdapter(LoadMsgsType type, List<MessageHolder> list, boolean loadFinished) {
        boolean allLoaded = true;
        boolean scrollToEnd = false;
        List<MessageHolder> messages = new ArrayList<>();
        boolean isEmpty;
        if (list != null && !list.isEmpty()) {
            messages = filterDisplayableMessages(list);
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        Log.debug(logTag, "updateMessageAdapter, LoadMsgsType = " + type
                + " Data size = " + (isEmpty ? "Empty" : String.valueOf(messages)));
        if (!ConfigUtils.isReadMarkerDisabled()) {
            chatAdapter.setReadMarker(anchorTime, getFirstMessageId(), getLastMessageId(), anchorIndex);
        }
        updateEmptyViewForNativeRoom(isEmpty);
        switch (type) {
            case LOAD_MORE:
                mListView.setAllIsLoaded(canLoadMore ? false : allLoaded);
                // Example: the adapter had 20, now 40, with first visible row 2: 40 − 20 + 2 = 22
                // keeps the same message at the top after older ones are prepended.
                setMessagesAndScroll(messages, messages != null
                        ? messages.size() - chatAdapter.getMessageCount() + mListView.getFirstVisiblePosition() : -1);
                break;
            case FIRST_LOAD:
                {
                    boolean wasEmpty = chatAdapter.getMessageCount() == 0;
                    // Finished first load: jump to the first unread row, without animation when
                    // the list was empty; otherwise keep the previously first visible holder in
                    // view when it moved below the window.
                    if (loadFinished) {
                        mListView.setFooterViewVisible(false);
                        mListView.setAllIsLoaded(canLoadMore ? false : allLoaded);
                        int unreadPosition = ChatRoomUtil.findFirstUnreadPosition(messages);
                        int visibleCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
                        MessageHolder firstVisible = chatAdapter.getMessageHolder(mListView.getFirstVisiblePosition());
                        chatAdapter.setMessages(messages);
                        chatAdapter.refreshDisplay();
                        chatAdapter.setUnreadIndex(unreadPosition);
                        restoreSelectionState();
                        updateAdapterActiveState();
                        if (unreadPosition >= 0) {
                            if (wasEmpty) {
                                mListView.jumpToPosition(unreadPosition);
                                break;
                            }
                            mListView.scrollToPosition(unreadPosition);
                            break;
                        }
                        int newIndex;
                        if (firstVisible != null) {
                            newIndex = chatAdapter.getMessages().indexOf(firstVisible);
                        } else {
                            newIndex = -1;
                        }
                        if (newIndex != -1 && newIndex > mListView.getFirstVisiblePosition() + visibleCount) {
                            mListView.jumpToPosition(newIndex);
                        }
                        break;
                    }
                    // An unfinished first load shows the footer and jumps to row 1 only for an
                    // empty list or when forced.
                    mListView.setFooterViewVisible(true);
                    chatAdapter.setMessages(messages);
                    chatAdapter.refreshDisplay();
                    chatAdapter.setUnreadIndex(0);
                    updateAdapterActiveState();
                    if (!wasEmpty && !forceScrollOnLoad) {
                        break;
                    }
                    forceScrollOnLoad = false;
                    mListView.jumpToPosition(1);
                    break;
                }
            case SCROLL_TO:
                mListView.setAllIsLoaded(canLoadMore ? false : allLoaded);
                if (messages != null && !messages.isEmpty()) {
                    String messageId = messages.get(0).messageView.getMessage().getMessageId();
                    chatAdapter.highlightMessage(messageId);
                    mListView.setHighlightedPosition(0);
                }
                setMessagesAndScroll(messages, 0);
                if (canLoadMore) {
                    mListView.enableLoadMoreBelow();
                }
                break;
            case UPDATE_MESSAGE_CONTENT:
                setMessagesAndScroll(messages, -1);
                break;
            // Outgoing sends staged forwards, clears reply and staging, then falls into the update
            // branch, which then always scrolls to the end.
            case OUTGOING:
                forwardSelectedMessages();
                resetInputState();
                chatAdapter.setUnreadIndex(-100);
                // falls through
            case UPDATE_MESSAGE:
                if (type == LoadMsgsType.OUTGOING) {
                    scrollToEnd = true;
                } else if (chatAdapter.getMessages().size() < messages.size()) {
                    DBChatMessage lastMessage = messages.get(messages.size() - 1).messageView.getMessage();
                    if (IM800Message.MessageDirection.OUTGOING.equals(lastMessage.getDirection())
                            || mListView.getLastVisiblePosition() >= chatAdapter.getMessageCount() - 2) {
                        scrollToEnd = true;
                    }
                }
                chatAdapter.setMessages(messages);
                chatAdapter.refreshDisplay();
                updateAdapterActiveState();
                if (scrollToEnd) {
                    int lastPosition = getLastPosition(messages);
                    mListView.scrollToPosition(lastPosition);
                }
                break;
            case INCOMING_MSG:
                {
                    // The check uses the count after the new messages are set; the list follows
                    // only when near the bottom.
                    int lastPosition = getLastPosition(messages);
                    chatAdapter.setMessages(messages);
                    chatAdapter.refreshDisplay();
                    updateAdapterActiveState();
                    if (mListView.getLastVisiblePosition() >= chatAdapter.getMessageCount() - 2) {
                        mListView.scrollToPosition(lastPosition);
                    }
                    break;
                }
            case UI_REFRESH:
                updateAdapterActiveState();
                break;
            default:
                chatAdapter.setMessages(messages);
                chatAdapter.refreshDisplay();
                updateAdapterActiveState();
                break;
        }
    }

    /**
     * Active only while the chat room screen shows and is not overlaid; otherwise playback pauses.
     */
    private void updateAdapterActiveState() {
        if (chatAdapter != null) {
            if (FragmentInfo.CHAT_ROOM.isShowing() && !isOverlaid) {
                if (!isOverlaid) {
                    chatAdapter.setActive(true);
                }
            } else {
                chatAdapter.setActive(false);
                chatAdapter.pausePlayback();
            }
        }
    }

    /**
     * One past the size, such as 11 for 10 holders, and 1 for null.
     */
    private int getLastPosition(List<MessageHolder> list) {
        return list == null ? 1 : list.size() + 1;
    }

    /**
     * -100 is the unread index also used for outgoing messages. The jump is posted so it runs
     * after the list lays out the new data.
     */
    private void setMessagesAndScroll(List<MessageHolder> list, int position) {
        chatAdapter.setUnreadIndex(-100);
        chatAdapter.setMessages(list);
        chatAdapter.refreshDisplay();
        updateAdapterActiveState();
        mListView.finishLoadMore();
        if (position >= 0) {
            scrollToPositionLater(position);
        }
    }

    private void scrollToPositionLater(final int position) {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                ChatRoomFragment.this.mListView.jumpToPosition(position);
            }
        });
    }

    private void updateEmptyViewForNativeRoom(boolean isEmpty) {
        if (chatRoom.getRoomType() == IM800Room.RoomType.NATIVE) {
            setEmptyViewVisible(isEmpty);
        }
    }

    // Drops messages whose media or file data is not ready to be shown.
    private List<MessageHolder> filterDisplayableMessages(List<MessageHolder> list) {
        // Works on a copy, so the caller's list is unchanged. Images with no aspect ratio are
        // dropped, as are incoming images or any video without a thumbnail, and files with no data
        // or with an attachment URL but no file info.
        List<MessageHolder> result = new ArrayList<>(list);
        Iterator<MessageHolder> iterator = result.iterator();
        while (iterator.hasNext()) {
            MessageHolder holder = iterator.next();
            DBChatMessageView view = holder.messageView;
            DBChatMessage message = view.getMessage();
            IM800Message.MessageContentType type = message.getContentType();
            if (type == IM800Message.MessageContentType.image && view.getImageAspectRatio() == 0.0F) {
                iterator.remove();
            } else if (view.getThumbnailPath() == null && (type == IM800Message.MessageContentType.image
                    && message.getDirection() == IM800Message.MessageDirection.INCOMING
                    || type == IM800Message.MessageContentType.video)) {
                iterator.remove();
            }
            if (type == IM800Message.MessageContentType.file
                    && (view.getFileData() == null || message.getAttachmentUrl() != null && holder.fileInfo == null)) {
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Only for non-SMS rooms while this fragment is current; runs in the background and also
     * cancels message notifications.
     */
    private void markMessagesAsRead() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFinishing() && !isEditing) {
            Fragment fragment = activity.getCurrentFragment();
            if (fragment != null && equals(fragment)) {
                Log.info(logTag, "Mark all messages as read...");
                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (ChatRoomFragment.this.chatRoom != null) {
                            ChatRoomFragment.this.chatRoom.markAllMessagesRead();
                            ChatRoomFragment.this.chatRoom.clearUnreadCount();
                            ElvavoChatRoom.markRoomAsRead(ChatRoomFragment.this.roomId);
                            LoadObjectsPublisher.getInstance().publish(LoadObjectType.CHAT_ROOM);
                            ElvavoNotificationManager.getInstance().cancel(NotificationType.MESSAGE);
                        }
                    }
                });
            } else {
                Log.error(logTag, "Wrong focused Fragment for marking messages as read!");
            }
        }
    }

    /**
     * Example: two segments at rate 0.05 give 0.1, shown as "0.100" after letters are stripped; a
     * rate of 0 or less shows FREE. canSendMessage compares the balance with that cost. Empty text
     * counts as one segment for the cost.
     */
    private void updateSmsCost() {
        Phonenumber.PhoneNumber number;
        if (smsPhoneNumber != null) {
            number = PhoneUtil.parsePhoneNumber(smsPhoneNumber);
        } else {
            number = null;
        }
        if (number != null) {
            String region = PhoneNumberUtil.getInstance().d(number);
            String text = mEditText.getText().toString();
            float segments = !text.isEmpty() ? ManagedObjectFactory.ElvavoRateTable.countSmsSegments(region, text) : 1.0F;
            float rate = RateTableManager.getChargingRates(smsPhoneNumber, RateTableManager.ChargingRateType.SMS)[0];
            float cost;
            if (rate > 0.0F) {
                cost = segments * rate;
            } else {
                cost = 0.0F;
            }
            if (cost > 0.0F) {
                String[] costTexts = RateTableManager.formatCost(cost);
                mRealTimeSmsCost.setText(formatBalance(costTexts[0].replaceAll("[a-zA-Z]+", "")));
                mRealTimeSmsCostLocal.setText(costTexts.length >= 2
                        ? formatBalance(RateTableManager.formatLocalCost(costTexts[1])) : "");
            } else {
                mRealTimeSmsCost.setText(getResources().getString(com.welvetra.wispiapp.R.string.FREE));
                mRealTimeSmsCostLocal.setText("");
            }
            int segmentCount = ManagedObjectFactory.ElvavoRateTable.countSmsSegments(region, text);
            if (segmentCount > 0) {
                mCountMsg.setText(String.format(getString(com.welvetra.wispiapp.R.string.SMS_COUNTER),
                        Integer.valueOf(segmentCount)).toLowerCase());
            }
            canSendMessage = ElvavoDatabase.User.getBalanceInfo().getCurrentBalance() >= cost;
        }
    }

    /**
     * Example: "USD1.5" with letters stripped becomes "1.5", then "1.500"; a second rate entry
     * becomes the local currency text, otherwise empty. The icon shows whether credit is
     * activated.
     */
    private void updateBalanceDisplay() {
        double currentBalance = BalanceUtils.getBalance();
        String localCurrencyBalance = "0";
        String balance;
        String[] rates;
        rates = RateTableManager.getBalanceStrings((float) currentBalance);
        if (rates.length > 0) {
            balance = rates[0].replaceAll("[a-zA-Z]+", "");
            balance = formatBalance(balance);
        } else {
            balance = "0";
        }

        mBalanceCost.setText(balance);
        if (rates.length >= 2){
            localCurrencyBalance = RateTableManager.toLocalCurrency(rates[1]);
            localCurrencyBalance = formatBalance(localCurrencyBalance);
        } else {
            localCurrencyBalance = "";
        }

        mBalanceCostLocal.setText(localCurrencyBalance);

        mBalanceIcon.setImageResource(ElvavoDatabase.User.isCreditActivated() ? R.drawable.icon_credit_activated : R.drawable.icon_credit_expired);
    }

    /**
     * Three decimals with Locale.US, so the separator is a dot; text that does not parse is
     * returned unchanged.
     */
    private String formatBalance(String balance) {
        try {
            double tempBalance = Double.parseDouble(balance);
            balance = String.format(Locale.US,"%.3f",tempBalance);

        } catch (Exception e) {
        }
        return balance;
    }

    /**
     * Context.unregisterReceiver throws when the receiver is not registered, so failures are
     * logged.
     */
    private void unregisterBalanceReceiver() {
        try {
            Context context = getActivity();
            if (context != null) {
                context.unregisterReceiver(balanceUpdateReceiver);
            }
        } catch (Exception ex) {
            Log.logException(logTag, ex);
        }
    }

    /**
     * Returns null when detached.
     */
    private View createTabWithIcon(String url) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
        ResponsiveUiHelper.adjustTabView(v);

        ImageView tabIndicator = (ImageView) v.findViewById(R.id.tabIndicator);
        tabIndicator.setImageDrawable(ImageUtils.getDrawableFromPath(url));
        v.findViewById(R.id.selector).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected_under_line_blue_accent));
        return v;
    }

    /**
     * Picks an icon per share panel type; tabNumber sizes the tab. Returns null when detached.
     */
    private View createSharePanelTab(SharePanelType sharePanelType, int tabNumber) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int drawableId = 0;
        View v = inflater.inflate(R.layout.custom_tab_widget_bottom, null);

        ResponsiveUiHelper.adjustTabView(v, tabNumber);

        switch (sharePanelType) {
            case emoticon:
                drawableId = R.drawable.chat_smile_blue;
                break;
            case sticker:
                drawableId = R.drawable.store_tab_sticker;
                break;
            case animation:
                drawableId = R.drawable.store_tab_animation;
                break;
            case voice_sticker:
                drawableId = R.drawable.store_tab_audioeffect;
                break;
            case recent:
                drawableId = R.drawable.emoji_recent_active;
                break;
            default:
                break;
        }

        ImageView tabIndicator = (ImageView) v.findViewById(R.id.tabIndicator);

        if (getActivity() != null) {
            tabIndicator.setImageDrawable(ImageUtils.getDrawable(getActivity(), drawableId));
        }
        v.findViewById(R.id.selector).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected_under_line_blue_accent));
        return v;
    }

    /**
     * Clears the tutorial layers or the dynamic layer, by the flag.
     */
    private void hideOverlayLayers(boolean isDynamicLayer) {
        if (!isDynamicLayer) {
            mTutorialLayer.removeAllViewsInLayout();
            mTutorialLayer.setVisibility(View.GONE);
            mTutorialEventLayerFrameLayout.setVisibility(View.GONE);
        } else {
            mDynamicLayer.removeAllViewsInLayout();
            mDynamicLayer.setVisibility(View.GONE);
            mDynamicLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Show Tutorial Layout
     * @param layout tutorial layout to show
     * @param isDynamicLayer show as an overlay layer, click to dismiss
     */
    private void showTutorialLayout(final int layout, boolean isDynamicLayer) {
        if (!isAdded()) {
            Log.info(logTag, "Chatroom fragment is not added yet.");
            return;
        }

        // Closes keyboard and panels first. Static tutorials fill mTutorialLayer and close on a
        // tap of the event layer: closing tutorial_1 shows the audio button tutorial 400 ms later
        // and closing tutorial_2 clears firstTimeEphemeral. Dynamic ones stop touch interception
        // until tapped.
        this.toggleSoftInput2(false);
        isDynamicLayerShown = true;
        hideSharePanel();
        inputBar.setPanelOpen(false);
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mTutorialView = vi.inflate(layout, null);
        if (!isDynamicLayer) {
            if (mTutorialEventLayerFrameLayout == null) {
                Log.info(logTag, "mTutorialEventLayerFrameLayout is null. This fragment is closing.");
                return;
            }
            mTutorialEventLayerFrameLayout.setVisibility(View.VISIBLE);
            mTutorialLayer.setVisibility(View.VISIBLE);
            mTutorialLayer.addView(mTutorialView);
            mTutorialEventLayerFrameLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTutorialLayer.removeAllViewsInLayout();
                    mTutorialLayer.setVisibility(View.GONE);
                    mTutorialEventLayerFrameLayout.setVisibility(View.GONE);

                    if (R.layout.timeout_message_tutorial_1 == layout) {
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showTutorialLayout(R.layout.audio_message_button_tutorial, false);
                            }
                        }, 400);
                    } else if (R.layout.timeout_message_tutorial_2 == layout) {
                        PrefStore.putBoolean("firstTimeEphemeral", false);
                    }
                }
            });
            activeLayer = mTutorialLayer;
        } else {
            if (mDynamicLayer == null) {
                Log.info(logTag, "mDynamicLayer is null. This fragment is closing.");
                return;
            }
            mDynamicLayer.setVisibility(View.VISIBLE);
            mDynamicLayer.addView(mTutorialView);
            mInterceptFrameLayout.setInterceptMode(InterceptMode.NONE);

            mDynamicLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDynamicLayer.removeAllViewsInLayout();
                    mDynamicLayer.setVisibility(View.GONE);
                    mInterceptFrameLayout.setInterceptMode(InterceptMode.BLOCKALL);
                }
            });
            activeLayer = mDynamicLayer;

        }
    }


    @Override
    public void onPresenceChanged(ElvavoPresence elvavoPresence) {
    }

    @Override
    public void onAttributesUpdated(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public void onDraftTextChanged(String draftText) {
        this.inputDraftText = draftText;
    }

    @Override
    public void onChatRoomChanged() {
    }

    private void trackEditModeOpened() {
        GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).trackEvent(GoogleAnalyticsEventCatagories.EditMode.SingleEvents.ENTER_EDIT_MODE, 1L);
    }

    /**
     * Only sticker, animation and voice sticker tabs are tracked.
     */
    private void trackSharePanelEvent(SharePanelType sharePanelType) {
        if (sharePanelType != null) {
            GoogleAnalyticsEventCatagories.EditMode.SingleEvents event = null;
            switch (sharePanelType) {
                case sticker:
                    event = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.STICKER;
                    break;
                case animation:
                    event = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.ANIMATION;
                    break;
                case voice_sticker:
                    event = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.VOICE_STICKER;
                    break;
                default:
                    break;
            }
            if (event != null) {
                GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).trackEvent(event, 1L);
            }
        }

    }

    /**
     * Applies a change to messageHolders in place when it can. Updates: a message with no holder
     * but a newer version is ignored; one whose nextVersionId just changed is removed for the new
     * version; otherwise the holder's message is replaced and, on a date change, holders are
     * re-sorted by server time. Media updates attach to the cached view. In-place changes end in
     * sendLoadMessage.
     */
    private void handleLoadRequest(LoadMsgsType loadType, DBChatMessage message, DBMediaItem mediaItem, String messageId, long timestamp, String oldVersionId) {
        if (getActivity() == null || !isAdded()) {
            Log.error(logTag, "RestartLoader not attached to activity!");
            return;
        }

        boolean restartLoader = true;

        switch (loadType) {
        case UPDATE_MESSAGE:
        case ACTION_UPDATE:

            if(message != null) {
                message.getMessageId();
                MessageHolder holder = findMessageHolder(message.getMessageId());
                if(holder == null) {
                    Log.warn(logTag, "Could not find messageHolder for message id = " + message.getMessageId());
                    if(!TextUtils.isEmpty(message.getNextVersionId())) {
                        return;
                    }
                } else {
                    if(message.hasColumnChanged("nextVersionId") && !TextUtils.isEmpty(message.getNextVersionId())) {
                        boolean isNextVersionCachedInLoader = findMessageHolder(message.getNextVersionId()) != null;

                        removeMessage(holder.messageView.getMessage().getMessageId(), isNextVersionCachedInLoader);
                        return;
                    }

                    holder.messageView.setMessage(message);
                    // In-place is enough when the message links nothing or its linked view is
                    // loaded, and the room is not SMS.
                    if((TextUtils.isEmpty(message.getLinkedMessageId()) || holder.linkedMessageView != null) && !isEditing) {
                        restartLoader = false;
                    }

                    if(message.hasColumnChanged("date")) {
                        // Example: server times 200 and 100 compare as 1, so holders end in
                        // ascending order.
                        Collections.sort(messageHolders, new Comparator() {
                            @Override
                            public int compare(Object o, Object o1) {
                                return compareByServerTime((MessageHolder) o, (MessageHolder) o1);
                            }

                            public int compareByServerTime(MessageHolder lhs, MessageHolder rhs) {
                                int returnVal = 0;

                                long lhsMsgServerCreationTime = lhs.messageView.getMessage().getServerCreationTime();
                                long rhsMsgServerCreationTime = rhs.messageView.getMessage().getServerCreationTime();

                                if (lhsMsgServerCreationTime > rhsMsgServerCreationTime) {
                                    returnVal = 1;
                                } else if (rhsMsgServerCreationTime > lhsMsgServerCreationTime) {
                                    returnVal = -1;
                                }

                                return returnVal;
                            }
                        });
                    }
                }
            } else if (mediaItem != null) { // DBMediaItem update
                DBChatMessageView cacheEntry;

                String filetransferId = mediaItem.getMessageId();
                cacheEntry = findMessageView(filetransferId);

                if(cacheEntry == null) {
                    Log.error(logTag, "Could not find DBMediaItem for message id: " + filetransferId);
                    break;
                }
                cacheEntry.setMediaItem(mediaItem);
                restartLoader = false;
            }

            if (!restartLoader) {
                sendLoadMessage(loadType, loadFinished, false, canLoadMore);
            }

            break;

        case INCOMING_MSG:
            // A message deleted while selected leaves the selection; a message with a newer
            // version is skipped.
            if(message.hasColumnChanged("actionStatus") && message.getActionStatus() == IM800Message.ActionStatus.DELETE && isActionModeActive()) {
                actionMode.removeMessageId(message.getMessageId());
            }
            if(!TextUtils.isEmpty(message.getNextVersionId())){
                return;
            }
            break;

        case REMOVE_MSG:
            removeMessage(messageId, true);
            restartLoader = false;
            break;

        default:
            break;
        }

        if (restartLoader) {
            Log.info(logTag, "Restarting Loader : " + loadType);
        } else {
            Log.debug(logTag, "restartLoader not attached to activity!");
        }
    }

    /**
     * Scans from the newest end; returns the first match or null.
     */
    private DBChatMessageView findMessageView(String key) {
        DBChatMessageView cacheEntry = null;
        int msgHolderSize = messageHolders.size();
        if(msgHolderSize >= 1) {
            for(int i = msgHolderSize - 1; i >= 0; i--) {
                DBChatMessageView  curVersionMessageView = messageHolders.get(i).messageView;
                if(TextUtils.equals(curVersionMessageView.getMessage().getMessageId(), key)) {
                    cacheEntry = curVersionMessageView;
                    break;
                }
            }
        }
        return cacheEntry;
    }

    private MessageHolder findMessageHolder(String key) {
        int msgHolderSize = messageHolders.size();
        if (msgHolderSize >= 1) {
            for (int i = msgHolderSize - 1; i >= 0; i--) {
                if (TextUtils.equals(messageHolders.get(i).messageView.getMessage().getMessageId(), key)) {
                    return messageHolders.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Drops the id from the selection, resets loading and the anchor, and removes the first
     * matching holder. With reload the adapter is updated as REMOVE_MSG and lastLoadTime stamped;
     * otherwise the list is set directly.
     */
    private void removeMessage(String messageId, boolean reload) {
        if (isActionModeActive()) {
            actionMode.removeMessageId(messageId);
        }
        resetLoadState();
        setLoadAnchor(-1L, new String[0], 0);
        List<MessageHolder> holders = this.messageHolders;
        if (holders != null) {
            Iterator<MessageHolder> iterator = holders.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().messageView.getMessage().getMessageId(), messageId)) {
                    iterator.remove();
                    break;
                }
            }
            if (reload) {
                updateMessageAdapter(LoadMsgsType.REMOVE_MSG, holders, true);
                lastLoadTime = System.currentTimeMillis();
                return;
            }
            this.messageHolders = holders;
            chatAdapter.setMessages(holders);
        }
    }

    private void clearFocusedView(View messageView) {
        try {
            // The semaphore guards openPanel. If acquire is interrupted no permit was taken, so
            // none is released.
            loadSemaphore.acquire();
            if (messageView == openPanel) {
                openPanel = null;
            }
            loadSemaphore.release();
        } catch (InterruptedException e) {
            // Nothing to be done.
            Log.debug(logTag, "Interrupted on modify focused view.", e);
        }
    }

    /**
     * Dispatch for uiHandler: 1040 and 1050 participant changes, 1070 room refresh, 1080 title,
     * 1180 load request, 1200 delayed update, 1210 and 1220 share tabs, 1230 one message view,
     * 1250 throttled update, 1260 banner, 1270 UI refresh.
     */
    private void handleMessage2(Message msg) {
        String messageId = null;
        Log.info(ChatRoomFragment.logTag, "Receive Main Handler Msg: " + msg.what);

        switch (msg.what) {
            // Participant added: the room state's editing flag is cleared, the edit panel shown
            // and the menu rebuilt.
            case 1040:
                if (getActivity() != null) {
                    chatRoom.getChatRoomState().setEditing(false);
                    setEditPanelVisible(true);
                    getActivity().invalidateOptionsMenu();
                }
                if (situationManager != null) {
                    situationManager.refreshSituation();
                    situationManager.updateView();
                }
                break;

            case 1050:
                if (situationManager != null) {
                    situationManager.refreshSituation();
                    situationManager.updateView();
                }
                break;

            case 1070:
                hideSharePanel();
                inputBar.setPanelOpen(false);
                setEditPanelVisible(false);
                attachmentsPanel.hide();
                inputBar.resetPanel();
                if(getActivity()!=null) {
                    if (situationManager != null) {
                        situationManager.refreshSituation();
                        situationManager.updateView();
                    }
                    chatRoom.getChatRoomState().setEditing(true);
                    getActivity().invalidateOptionsMenu();
                }
                break;

            case 1080:
                // The pending-action text is kept even when titleText is not yet available.
                hasPendingAction = (String) msg.obj;
                if (titleText != null) {
                    titleText.setText(hasPendingAction);
                }
                break;

            case 1180: {
                // arg1 carries a LoadMsgsType ordinal; obj may be a message, media item, id
                // string, Long or message view, of which only the old version id is kept.
                final LoadMsgsType actionType = LoadMsgsType.values()[msg.arg1];
                DBChatMessage chatMessage = null;
                DBMediaItem mediaItem = null;
                long time = -1;
                String oldVersionId = null;

                if (msg.obj instanceof DBChatMessage) {
                    chatMessage = (DBChatMessage) msg.obj;
                } else if (msg.obj instanceof DBMediaItem) {
                    mediaItem = (DBMediaItem) msg.obj;
                } else if (msg.obj instanceof String) {
                    messageId = (String) msg.obj;
                } else if (msg.obj instanceof Long) {
                    time = (Long) msg.obj;
                } else if (msg.obj instanceof DBChatMessageView) {
                    oldVersionId = ((DBChatMessageView) msg.obj).getMessage().getOldVersionId();
                }

                onLoadMore(actionType);
                handleLoadRequest(actionType, chatMessage, mediaItem, messageId, time, oldVersionId);
                break;
            }

            case 1200:
                if (chatAdapter != null) {
                    lastLoadTime = System.currentTimeMillis();
                    updateMessageAdapter(loadType, messageHolders, loadFinished);
                }
                break;

            case 1210:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    setupShareTabs((List) msg.obj);
                }
                break;

            case 1220:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    applyLoadedList((List) msg.obj);
                }
                break;

            case 1230:
                refreshMessageView((DBChatMessageView) msg.obj);
                break;

            case 1250: {
                Bundle data = msg.getData();
                if (data != null) {
                    if (data.getSerializable("loadType") instanceof LoadMsgsType) {
                        loadType = (LoadMsgsType) data.getSerializable("loadType");
                    }
                    boolean forceUpdate = data.getBoolean("forceUpdate", false);
                    loadFinished = data.getBoolean("loadFinished", true);
                    canLoadMore = data.getBoolean("canLoadMore", false);
                    long now = System.currentTimeMillis();
                    long delta = now - lastLoadTime;

                    // Example: last update 400 ms ago: a 1200 is scheduled in 600 ms unless one is
                    // pending, and this message stops here. OUTGOING and forced updates apply at
                    // once.
                    if ((delta < 1000L) && (loadType != LoadMsgsType.OUTGOING) && (!forceUpdate)) {
                        if (!uiHandler.hasMessages(1200)) {
                            uiHandler.sendEmptyMessageDelayed(1200, 1000L - delta);
                        }
                        break;
                    }
                    if (chatAdapter != null) {
                        lastLoadTime = now;
                        updateMessageAdapter(loadType, messageHolders, loadFinished);
                    }
                }
                break;
            }

            case 1260: {
                // true hides the banner, false shows it.
                boolean showHeader = (Boolean) msg.obj;
                mUnknownUserView.setVisibility(showHeader ? View.GONE : View.VISIBLE);
                break;
            }

            case 1270:
                if (chatAdapter != null) {
                    lastLoadTime = System.currentTimeMillis();
                    updateMessageAdapter(LoadMsgsType.UI_REFRESH, messageHolders, loadFinished);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the anchor time, id deque and index, and passes them to the adapter.
     */
    private void setLoadAnchor(long anchorTime, String[] messageIds, int anchorIndex) {
        this.anchorTime = anchorTime;
        this.messageIds = new LinkedBlockingDeque<>();
        if (messageIds != null) {
            this.messageIds.addAll(Arrays.asList(messageIds));
        }
        this.anchorIndex = anchorIndex;

        if (chatAdapter != null) {
            chatAdapter.setMessageInfo(this.anchorTime, getFirstMessageId(), getLastMessageId(),
                    this.anchorIndex);
        }
    }

    /**
     * Any exception from getFirst reads as null.
     */
    private String getFirstMessageId() {
        String id = null;
        if (messageIds != null && messageIds.size() > 0) {
            try {
                id = messageIds.getFirst();
            } catch (Exception e) {
            }
        }
        return id;
    }

    private String getLastMessageId() {
        String id = null;
        if (messageIds != null && messageIds.size() > 0) {
            try {
                id = messageIds.getLast();
            } catch (Exception e) {
            }
        }
        return id;
    }

    /**
     * Packs the load state into a 1250 message; the handler throttles it before updating the
     * adapter.
     */
    private void sendLoadMessage(LoadMsgsType loadType, boolean loadFinished, boolean forceUpdate, boolean canLoadMore) {
        Message msg = uiHandler.obtainMessage(1250);
        Bundle data = new Bundle();
        data.putSerializable("loadType", loadType);
        data.putBoolean("loadFinished", loadFinished);
        data.putBoolean("forceUpdate", forceUpdate);
        data.putBoolean("canLoadMore", canLoadMore);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Synchronized read of the volatile list.
     */
    private synchronized List<MessageHolder> getMessageHolders() {
        return messageHolders;
    }

    private void executeBackgroundTask() {
        ElvavoServiceExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Example: room "r1" gives the class name followed by "r1"; without an id or room the suffix
     * is "null".
     */
    private String getRoomCacheKey() {
        String key = null;
        if (!TextUtils.isEmpty(roomId)) {
            key = roomId;
        } else if (chatRoom != null) {
            key = chatRoom.getRoomId();
        }
        return this.getClass().getName() + key;
    }

    /**
     * Sends a youtube message with id, title, duration, thumbnail and view count as strings;
     * errors from sending are logged.
     */
    public void sendYoutubeItem(final YoutubeItem youtubeItem){
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.prepareChatRoom(roomId);
        if (chatRoom != null && youtubeItem != null) {
            // youtube message
            HashMap<String, String> youtubeMap = new HashMap<String, String>();
            youtubeMap.put("videoId", youtubeItem.getYoutubeID());
            youtubeMap.put("videoName", youtubeItem.getTitle());
            youtubeMap.put("duration", "" + youtubeItem.getDurationSec());
            youtubeMap.put("thumbnail", youtubeItem.getThumbnailURL());
            youtubeMap.put("viewCount", "" + youtubeItem.getNumOfViews());

            try {
                sendMessage(IM800Message.MessageContentType.youtube, youtubeMap);
            } catch (Exception e) {
                Log.e(logTag, "ERROR Creating ChatRoom");
            }
        }
    }

    /**
     * Sends only with an activity, a room and a non-empty link; errors are logged.
     */
    public void sendZalnomexMessage(int width, int height, String link, String caption) {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            mainActivity.prepareChatRoom(roomId);
            if (chatRoom != null && !TextUtils.isEmpty(link)) {
                // zalnomex message
                HashMap<String, String> zalnomexMap = new HashMap<>();

                try {
                    sendMessage(IM800Message.MessageContentType.zalnomex, zalnomexMap);
                } catch (Exception e) {
                    Log.d(logTag, "ERROR Creating ChatRoom", e);
                }
            }
        }
    }

    private View getAttachButton() {
        final View rootView = getView();
        return rootView != null ? rootView.findViewById(R.id.chat_attach_button) : null;
    }

    /**
     * The activity is checked again when the user confirms, since the dialog can outlive it;
     * afterwards the chats list opens and refreshes.
     */
    private void confirmDeleteRoom() {
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity)getActivity() : null;
        if (mainActivity != null) {
            ElvavoDialogFactory.getInstance().createDeleteChatRoomDialog(mainActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity currentActivity = getActivity() instanceof MainActivity ? (MainActivity)getActivity() : null;
                    if (currentActivity != null && chatRoom != null) {
                        deleteChatRoom(chatRoom);
                        currentActivity.getNavigationManager().newTransaction().setTarget(FragmentInfo.CHATS).
                                setProcessor(new FragmentNavigationManager.FragmentProcessor() {
                                    @Override
                                    public void process(Fragment fragment, FragmentInfo info) {
                                        ((ChatsAndChannelsPagerFragment) fragment).refresh();
                                    }
                                })
                                .start();
                    }
                }
            }).show();
        }
    }

    /**
     * Group rooms are left through ElvavoMUC and need a connection. Other types are removed locally
     * by jid.
     */
    private void deleteChatRoom(final ElvavoChatRoom chatRoom){
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        String jid = chatRoom.getProperties().getJid();
        if (chatRoom.getProperties().getChatType() == ElvavoChatType.GROUP) {
            if (elvavoConnect != null) {
                ((ElvavoMUC) chatRoom).leave(new ElvavoChatRoom.Callback() {
                    @Override
                    public void onSuccess() {
                        new LauncherShortcutHelper(ChatRoomFragment.this).removeShortcut(ChatRoomFragment.this.chatRoom);
                    }

                    @Override
                    public void onFailure(ElvavoError error, String info) {
                        Log.e(logTag, "realDeleteRoom failed: " + info);
                    }
                });
            } else {
                Log.d(logTag, "realDeleteRoom failed, no IElvavoConnect!");
            }
        } else {
            ElvavoChatRoom.removeChatRoom(jid);
        }

        // The chat list is refreshed for both paths, even when the group leave cannot start.
        ApplicationClass.getInstance().refreshChatRoomList();
    }

    /**
     * The list's bottom margin is keyline_48 while the panel shows and 0 when hidden.
     */
    private void setEditPanelVisible(boolean visible) {
        int keylineHeight = (int) getResources().getDimension(R.dimen.keyline_48);
        int pxHeight = visible ? keylineHeight : 0;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatListParent.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, pxHeight);
        mChatListParent.setLayoutParams(layoutParams);
        mEditBgPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean hasSelectedMessages() {
        return pendingMessages != null && pendingMessages.length > 0;
    }

    /**
     * Tapping the button refocuses the editor and forces the keyboard open.
     */
    private void showExpiredEditDialog() {
        ElvavoDialogFactory.getInstance().createAlertBuilder(getActivity(), getString(R.string.POPUP_WISPI),
                getString(R.string.CHATROOM_EXPIRED_EDIT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }).create().show();
    }

    private void showExpiryOptionDialog() {
        ElvavoDialogFactory.getInstance().createInfoBuilder(getActivity(), getString(R.string.POPUP_WISPI),
                getString(R.string.msg_time_expiry_option), null).create().show();
    }

    /**
     * True only if every message found is outgoing and younger than the edit limit; the first
     * failing one stops the scan. Ids not found are skipped, no found ids gives false, and SMS
     * rooms give false. Example: [a passes, b missing] gives true.
     */
    public boolean canEditMessages(String... messageIds) {
        boolean result = false;
        if (!isEditing) {
            ManagedObjectContext moc = new ManagedObjectContext();

            for (String messageId : messageIds) {
                DBChatMessageView chatMessageView = findMessageView(messageId);
                DBChatMessage chatMessage = null;

                if (chatMessageView == null) {
                    chatMessage = ManagedObjectFactory.ChatMessage.findByMessageId(messageId, false, moc);
                } else {
                    chatMessage = chatMessageView.getChatMessage();
                }

                if (chatMessage != null) {
                    long timestamp = chatMessage.getTimestamp(-1L);
                    if (IM800Message.MessageDirection.OUTGOING.equals(chatMessage.getDirection())
                            && System.currentTimeMillis() - timestamp < ElvavoChatRoom.EDIT_MESSAGE_TIME_LIMIT) {
                        result = true;
                    } else {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Keeps one dialog at a time by dismissing the previous one first.
     */
    @Override
    public void showDialog(Dialog dialog) {
        if (dialog != null) {
            dismissDialog();
            this.dialog = dialog;
            this.dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The edit check is repeated on confirm because the time limit can pass while the dialog is
     * open; delete-for-all beyond it shows the expiry notice.
     */
    @Override
    public void confirmDelete(final DeleteDialogClickListener listener, final String... messageIds) {
        final boolean canEdit = canEditMessages(messageIds);
        Dialog dialog = ElvavoDialogFactory.getInstance().createDeleteMessagesDialog(getContext(), messageIds.length, canEdit, chatRoom, new DeleteDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean deleteForAll) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        boolean canDelete = canEditMessages(messageIds);
                        if (deleteForAll) {
                            if (!canDelete) {
                                showExpiryOptionDialog();
                            } else {
                                deleteMessagesForAll(messageIds);
                            }
                        } else {
                            deleteMessages(messageIds);
                        }
                        break;
                }

                if (listener != null) {
                    listener.onClick(dialog, which, deleteForAll);
                }
            }
        });
        showDialog(dialog);
    }

    @Override
    public boolean isOptionsMenuEnabled() {
        return !isInActionMode() && shouldDisplayOptionsMenu();
    }

    /**
     * A picker opened on top still counts as showing the room.
     */
    @Override
    public boolean shouldDisplayOptionsMenu() {
        return super.shouldDisplayOptionsMenu() || (pendingFragment != null && pendingFragment.isAdded());
    }

    /**
     * Wraps the current window callback so this fragment gets window events while an action mode
     * is active.
     */
    private void installWindowCallback() {
        Window window = getActivity().getWindow();
        windowCallbackDelegate = new WindowCallbackDelegate(window.getCallback(), this);
        window.setCallback(windowCallbackDelegate);
    }

    private void restoreWindowCallback() {
        Window.Callback callback = windowCallbackDelegate.getOriginalCallback();
        if (callback != null) {
            getActivity().getWindow().setCallback(callback);
        }
    }

    /**
     * Input bar edit mode follows the SMS flag isEditing.
     */
    private void updateInputBarState2() {
        if (isEditing) {
            inputBar.enterEditMode();
        } else {
            inputBar.exitEditMode();
        }
    }

    private void setMainToolbarVisible(boolean visible) {
        ((MainActivity) getActivity()).setActionModeShown(visible);
    }

    /**
     * Download callbacks for one audio message, passed on to its bubble listener.
     */
    private class AudioDownloadListener implements ProgressListener {
        private final String messageId;

        public AudioDownloadListener(String messageId){
            this.messageId = messageId;
        }

        @Override
        public void onStart(String remoteId, long totalLength) {
            Log.info(logTag, "Start download Audio Msg " + this.messageId);
            // A null type fails the instanceof check in the 1250 case, so the last loadType is
            // reused, and forceUpdate skips the throttle.
            sendLoadMessage(null, isLoadingMore, true, canLoadMore);
        }

        @Override
        public void onProgress(long downloadedLength) {
            ProgressListener listener = ChatRoomAudioBubble.getProgressListener(messageId);

            if (listener != null) {
                listener.onProgress(downloadedLength);
            }
        }

        @Override
        public void onSuccess(int statusCode, String responseString, String localPath,
                      Map<String, String> responseHeaders) {
            Log.info(logTag, "Finish download Audio Msg " + this.messageId);
            pendingRoomId = null;
            ElvavoMessage.updateLocalPath(messageId, localPath);
            ProgressListener listener = ChatRoomAudioBubble.getProgressListener(messageId);
            if(listener != null)
                listener.onSuccess(statusCode, responseString, localPath, responseHeaders);
            if(pendingFutures.containsKey(messageId)){
                pendingFutures.remove(messageId);
            }
            ChatRoomAudioBubble.removeProgressListener(messageId);
        }

        /**
         * No toast for downloads cancelled through openEmbeddedUrl. The whole play queue is
         * dropped.
         */
        @Override
        public void onFailure(int statusCode, String responseString) {
            pendingRoomId = null;
            if(pendingFutures.containsKey(messageId)) {
                if(!pendingFutures.get(messageId).isCancelled()) {
                    ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null)
                                Toast.makeText(getActivity(), R.string.DOWNLOAD_ERROR, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                pendingFutures.remove(messageId);
            }
            audioQueue.clear();
            GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).sendEvent(GoogleAnalyticsEventCatagories.FileSharing.SingleEvents.AUDIO_DOWNLOAD_FAILED,1L);
            ProgressListener listener = ChatRoomAudioBubble.getProgressListener(messageId);
            if(listener != null)
                listener.onFailure(statusCode, responseString);
            ChatRoomAudioBubble.removeProgressListener(messageId);
        }
    }

    private class HandlePrepareFileTask implements PrepareFileShareTask.EventListener{

        @Override
        public void onStart(Uri fileUri) {

        }

        @Override
        public void onFileReady(File file, long length) {
            sendFileMessage(file);
        }

        /**
         * Size, connection and type errors each get their dialog; others show nothing.
         */
        @Override
        public void onError(Uri fileUri, PrepareFileShareTask.Error error) {
            Dialog dialog = null;
            switch (error){
                case FILE_SIZE_LIMIT:
                    dialog = ElvavoDialogFactory.getInstance().createFileSizeLimitDialog(getContext());
                    break;
                case NO_CONNECTION:
                    dialog = ElvavoDialogFactory.getInstance().createNoConnectionDialog(getContext());
                    break;
                case NOT_SUPPORTED_TYPE:
                    dialog = ElvavoDialogFactory.getInstance().createUnsupportedTypeDialog(getContext());
                    break;
            }

            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Edit mode callbacks. The menu is emptied and the close button cancels the edit by clearing
     * the id and text. Ending the mode restores input bar state, call bar, window callback and
     * toolbar, and hides panels and keyboard.
     */
    private class EditMessageActionMode implements ActionMode.Callback {
        private View closeButton;
        private ActionMode actionMode;

        @Override
        public boolean a(ActionMode actionMode, Menu menu) {
            this.actionMode = actionMode;
            actionMode.a(R.string.EDIT);
            CallActionBar.setEnabled(false);
            installWindowCallback();
            setMainToolbarVisible(true);
            return true;
        }

        @Override
        public boolean b(ActionMode actionMode, Menu menu) {
            menu.clear();
            bindCloseButton();
            return true;
        }

        private void bindCloseButton() {
            if (closeButton == null) {
                final View.OnClickListener listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        editMessageId = null;
                        mEditText.setText("");
                        finishActionMode();
                    }
                };

                // Looked up once per mode; cleared when the mode ends.
                closeButton = getActivity().findViewById(com.zalnomex.core.R.id.action_mode_close_button);
                if (closeButton != null) {
                    closeButton.setOnClickListener(listener);
                }
            }
        }

        @Override
        public boolean a(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public void a(ActionMode actionMode) {
            this.actionMode = null;
            updateInputBarState2();

            boolean hasText = !TextUtils.isEmpty(mEditText.getText());
            inputBar.setHasText(hasText);

            chatAdapter.refresh();
            closeButton = null;

            CallActionBar.setEnabled(true);
            hideSharePanel();
            toggleSoftInput2(false);
            restoreWindowCallback();
            setMainToolbarVisible(false);
        }

        private boolean hasReplyTarget() {
            return !this.isActive() && !TextUtils.isEmpty(editMessageId);
        }

        /**
         * Ends the mode if it is running.
         */
        private void finishActionMode() {
            if (this.actionMode != null) {
                this.actionMode.c();
            }
        }

        public void refreshActionMode() {
            if (this.actionMode != null) {
                this.actionMode.d();
            }
        }

        public boolean isActive() {
            return this.actionMode != null;
        }
    }

    /**
     * Shows or hides the reply thumbnail after the image loads or fails, on the main thread and
     * only while visible.
     */
    private class ReplyImageDownloadListener extends BaseDataSubscriber<Void> {

        private final String imageUrl;

        ReplyImageDownloadListener(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void e(DataSource<Void> dataSource) {
            updateImageVisibility(true);
        }

        @Override
        public void f(DataSource<Void> dataSource) {
            updateImageVisibility(false);
        }

        private void updateImageVisibility(final boolean isVisible) {
            ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (ChatRoomFragment.this.isVisible() && mInfoPanelContentImage != null) {
                        mInfoPanelContentImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                        if (isVisible) {
                            mInfoPanelContentImage.setImageURI(imageUrl);
                            animateImageWidth();
                        }
                    }
                }
            });
        }

        private void animateImageWidth() {
            final int width = getResources().getDimensionPixelOffset(R.dimen.reply_image_size);

            // Example: a 48 px target at fraction 0.5 sets width 24 px; runs 100 ms and cancels if
            // the view is unbound.
            final ValueAnimator animation = ValueAnimator.ofInt(0, width);
            Log.verbose(logTag, "setAnimation: original width = " + width);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    Log.verbose(logTag, "onAnimationUpdate: animFraction = " + animation.getAnimatedFraction());
                    if (mInfoPanelContentImage == null) {
                        animation.cancel();
                    } else {
                        final ViewGroup.LayoutParams layoutParams = mInfoPanelContentImage.getLayoutParams();
                        layoutParams.width = (int) (width * animation.getAnimatedFraction());
                        mInfoPanelContentImage.setLayoutParams(layoutParams);
                    }
                }
            });

            animation.setDuration(100);
            animation.start();
        }
    }

    /**
     * Multi-select callbacks. The selection is an ordered id deque plus maps of bubble options,
     * views and reply contents keyed by the same id.
     */
    private class ChatMessageActionMode implements ActionMode.Callback {

        private ActionMode actionMode = null;
        private DBChatMessageView messageView = null;
        private View actionBarView;

        private ReplyContent replyContent = null;
        private LinkedBlockingDeque<String> selectedIds = null;
        private HashMap<String, List<ChatBubbleOption>> optionsById = null;
        private HashMap<String, DBChatMessageView> messageViewsById = null;
        private HashMap<String, ReplyContent> repliesById = null;

        ChatMessageActionMode(DBChatMessageView messageView, ReplyContent replyContent) {
            this.messageView = messageView;
            this.replyContent = replyContent;
            this.selectedIds = new LinkedBlockingDeque<>();
            this.optionsById = new HashMap<>();
            this.messageViewsById = new HashMap<>();
            this.repliesById = new HashMap<>();
        }

        /**
         * The title shows the count. Options shown are the intersection over selected messages: A
         * with Reply, Copy, Delete and B with Delete, Forward leave Delete. A missing entry hides
         * all. Multi-select also removes Reply, Retry, Store and Copy.
         */
        @Override
        public boolean b(ActionMode mode, Menu menu) {
            actionMode.b(String.valueOf(selectedIds.size()));
            menu.clear();
            List<ChatBubbleOption> availableOptions = null;
            for (String id : optionsById.keySet()) {
                List<ChatBubbleOption> options = optionsById.get(id);
                if (options == null) {
                    Log.debug(logTag, "onPrepareActionMode opts not found for msg" + id + ", it may has some bug.");
                    availableOptions = null;
                    break;
                }
                if (availableOptions == null) {
                    availableOptions = new ArrayList<>();
                    for (ChatBubbleOption opt : options) {
                        availableOptions.add(opt);
                    }
                } else {
                    //calculate the intersection
                    for (int i = availableOptions.size() - 1; i >= 0; i--) {
                        ChatBubbleOption availableOption = availableOptions.get(i);
                        if (!options.contains(availableOption)) {
                            availableOptions.remove(i);
                        }
                    }
                }
            }
            if (availableOptions == null) {
                availableOptions = new ArrayList<>();
            }
            if (selectedIds.size() > 1) {
                //when select multi-message
                //do not allow user to reply more than one bubble content.
                //do not allow user to retry more than one message
                availableOptions.remove(ChatBubbleOption.Reply);
                availableOptions.remove(ChatBubbleOption.Retry);
                //hide store and copy
                availableOptions.remove(ChatBubbleOption.Store);
                availableOptions.remove(ChatBubbleOption.Copy);
                availableOptions.remove(ChatBubbleOption.Store);
            }
            MenuInflater inflater = mode.a();
            inflater.inflate(R.menu.chat_bubble_options, menu);
            for (ChatBubbleOption op : ChatBubbleOption.values()) {
                MenuItem menuItem = null;
                switch (op) {
                    case Reply:
                        menuItem = menu.findItem(R.id.chat_bubble_reply);
                        break;
                    case Delete:
                        menuItem = menu.findItem(R.id.chat_bubble_delete);
                        break;
                    case Retry:
                        menuItem = menu.findItem(R.id.chat_bubble_retry);
                        break;
                    case Copy:
                        menuItem = menu.findItem(R.id.chat_bubble_copy);
                        break;
                    case Forward:
                        menuItem = menu.findItem(R.id.chat_bubble_forward);
                        break;
                    case Store:
                        menuItem = menu.findItem(R.id.chat_bubble_store);
                        break;
                    case Credit:
                        menuItem = menu.findItem(R.id.chat_bubble_credit);
                        break;
                }

                if (menuItem != null) {
                    menuItem.setVisible(availableOptions.contains(op));
                }
            }

            uiHandler.sendEmptyMessage(MSG_WHAT_ACTION_MODE_LAYOUT);
            bindCloseButton();
            return true;
        }

        @Override
        public boolean a(final ActionMode actionMode, MenuItem item) {
            final MainActivity activity = MainActivity.getInstance();
            boolean shouldFinish = true;
            if (!selectedIds.isEmpty() && activity != null && !activity.isFinishing()) {
                switch (item.getItemId()) {
                    case R.id.chat_bubble_forward: {
                        final List<ElvavoMessage> messages = new ArrayList<>();
                        final List<String> messageIds = new ArrayList<>(selectedIds);
                        for (String id : messageIds) {
                            DBChatMessageView msgView = messageViewsById.get(id);
                            if (msgView != null) {
                                messages.add(msgView.getMessage());
                            }
                        }

                        if (messages.size() > 0) {
                            Collections.sort(messages, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return this.compareByDate((ElvavoMessage) o1, (ElvavoMessage) o2);
                                }

                                public int compareByDate(ElvavoMessage o1, ElvavoMessage o2) {
                                    Date date1 = o1.getDate();
                                    Date date2 = o2.getDate();
                                    // Null dates sort first.
                                    return date1 == null ? -1 : (date2 == null ? 1 : date1.compareTo(date2));
                                }
                            });
                            ElvavoMessage[] forwardingMessages = messages.toArray(new ElvavoMessage[messages.size()]);
                            forwardMessages(forwardingMessages, true);
                        }
                    }
                    break;

                    case R.id.chat_bubble_copy:
                        DBChatMessageView msgView = messageViewsById.get(selectedIds.getFirst());
                        if (msgView != null) {
                            copyMessage(msgView.getMessage());
                        }
                        break;

                    case R.id.chat_bubble_reply:
                        DBChatMessageView dbChatMessageView = messageViewsById.get(selectedIds.getFirst());
                        if (dbChatMessageView != null) {
                            ReplyContent replyContent = getReplyContent(selectedIds.getFirst());
                            ChatRoomFragment.this.showReplyPanel(replyContent);
                        }
                        break;

                    case R.id.chat_bubble_retry:
                        DBChatMessageView retryMsgView = messageViewsById.get(selectedIds.getFirst());
                        if (retryMsgView != null) {
                            if (retryMsgView.getMessageRecord().getContentType() == IM800Message.MessageContentType.video &&
                                    retryMsgView.getMessage() != null &&
                                    retryMsgView.getMessage().getEmbeddedData() != null) {
                                resendMediaMessage(retryMsgView.getMessage(), retryMsgView.getMessage().getEmbeddedData().getFilePath());
                            } else {
                                resendMessage(retryMsgView.getMessage(), false);
                            }
                        }
                        break;

                    case R.id.chat_bubble_credit: {
                        GoogleAnalyticsManager.getInstance(activity).
                                sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.CREDIT_BUBBLE_OPTION, 1L);
                        if (ElvavoDatabase.User.isVerified()) {
                            if (ElvavoDatabase.UserCredit.balance.getValue() != 0 && ConfigUtils.isCreditMenuEnabled()) {
                                showCreditActions();
                            } else {
                                showTopUpCredit();
                            }
                        } else {
                            GoogleAnalyticsManager.getInstance(activity).
                                    sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.ACCOUNT_NOT_VERIFIED, 1L);
                            activity.getFragmentNavigationManager().newTransaction()
                                    .setFragment(new AccountVerificationFragment())
                                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).commit();
                        }
                    }
                    break;

                    case R.id.chat_bubble_store: {
                        DBChatMessageView storeMessageView = messageViewsById.get(selectedIds.getFirst());
                        if (storeMessageView != null) {
                            EmbeddedResource resource = storeMessageView.getEmbeddedResource();
                            String embeddedResourcePackageId = resource == null ? null : resource.packageId;
                            String link = "inapp://";
                            if (!TextUtils.isEmpty(embeddedResourcePackageId)) {
                                // With a package id the link opens its store detail; without one
                                // only the in-app prefix is used.
                                link += "store_detail?itemid=$packageId&keep_content=0".replace("$packageId", embeddedResourcePackageId);
                            }
                            ElvavoURLSpan.doInApp(link);
                        }
                    }
                    break;

                    case R.id.chat_bubble_delete:
                        final int length = selectedIds.size();
                        final String[] messageIds = selectedIds.toArray(new String[length]);
                        confirmDelete(new DeleteDialogClickListener() {
                            @Override
                            public void onDeleteClick(DialogInterface dialog, int which, boolean dues) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        actionMode.c();
                                        ChatMessageActionMode.this.clearSelection();
                                        break;
                                }
                            }
                        }, messageIds);

                        shouldFinish = false;
                        break;
                }
            }

            if (shouldFinish) {
                actionMode.c();
                clearSelection();
            }
            return true;
        }

        /**
         * Forgets the system mode, refreshes layout with 1270, and restores call bar, window
         * callback and toolbar. The selection itself stays.
         */
        @Override
        public void a(ActionMode actionMode) {
            this.actionMode = null;
            actionBarView = null;
            uiHandler.sendEmptyMessage(MSG_WHAT_ACTION_MODE_LAYOUT);
            CallActionBar.setVisible(true);
            restoreWindowCallback();
            setMainToolbarVisible(false);
        }

        private boolean hasSelectionWithoutMode() {
            return !isActionModeActive() && hasSelection();
        }

        /**
         * Clears all selection data; the mode is left as is.
         */
        public void clearSelection() {
            if (selectedIds != null) {
                selectedIds.clear();
                optionsById.clear();
                messageViewsById.clear();
                repliesById.clear();
                messageView = null;
                replyContent = null;
            }
        }

        public void refreshActionMode() {
            if (actionMode != null) {
                actionMode.d();
            }
        }

        /**
         * Selectable or JSON messages only; a repeated id keeps its position but gets fresh
         * options, view and reply.
         */
        public void addToSelection(DBChatMessageView messageView, ReplyContent replyContent, boolean isClickCopy) {
            if (ChatRoomUtil.isSelectable(messageView) || (messageView.getMessageRecord().getContentType() == IM800Message.MessageContentType.json)) {
                String id = messageView.getMessageRecord().getMessageId();
                if (!TextUtils.isEmpty(id) && selectedIds != null) {
                    if (!selectedIds.contains(id)) {
                        selectedIds.add(id);
                    }
                    optionsById.put(id, ChatRoomUtil.getBubbleOptions(messageView, isClickCopy));
                    messageViewsById.put(id, messageView);
                    repliesById.put(id, replyContent);
                    refreshActionMode();
                }
            }
        }

        private void removeFromSelection(DBChatMessageView messageView) {
            if (messageView != null) {
                removeMessageId(messageView.getMessageRecord().getMessageId());
            }
        }

        /**
         * Ends the mode when the last selected message goes.
         */
        private void removeMessageId(String messageId) {
            if (isMessageSelected(messageId)) {
                selectedIds.remove(messageId);
                optionsById.remove(messageId);
                messageViewsById.remove(messageId);
                repliesById.remove(messageId);
                if (actionMode != null) {
                    if (selectedIds.size() == 0) {
                        actionMode.c();
                    } else {
                        refreshActionMode();
                    }
                }
            }
        }

        public boolean isViewSelected(DBChatMessageView messageView) {
            return messageView != null ? isMessageSelected(messageView.getMessageRecord().getMessageId()) : false;
        }

        public boolean isMessageSelected(String messageId) {
            return !TextUtils.isEmpty(messageId) && selectedIds != null ? selectedIds.contains(messageId) : false;
        }

        private ReplyContent getReplyContent(String messageId) {
            return repliesById.get(messageId);
        }

        private boolean isSelectionEmpty() {
            return selectedIds.size() == 0;
        }

        private boolean hasSelection() {
            return selectedIds.size() > 0;
        }

        private boolean isSelectionFull() {
            return (selectedIds.size() + 1) >= MAX_SELECTABLE_ITEMS;
        }

        public boolean isActionModeActive() {
            return actionMode != null;
        }

        /**
         * Ends and forgets the mode while holding this object's lock.
         */
        public synchronized void finishActionMode() {
            if (actionMode != null) {
                actionMode.c();
                actionMode = null;
            }
        }

        private LinkedBlockingDeque<String> getSelectedIds() {
            return selectedIds;
        }

        private HashMap<String, ReplyContent> getReplyContents() {
            return repliesById;
        }
    }

    // Reloads messages or the room name when a participant's profile changes
    private class ProfileListener implements ManagedObjectContext.ManagedObjectListener {

        @Override
        public void onManagedObjectChanged(ManagedObject object) {
            // Image or gender changes post USER_PROFILE_CHANGED with the participant row id as a
            // Long, which handleMessage2 reads into its time slot. Name changes refresh the title
            // only for this user's native room, whose id is the jid followed by the NATIVE type in
            // parentheses.
            if (object instanceof DBUserProfile) {
                DBUserProfile profile = (DBUserProfile) object;
                if (profile.getJid() != null) {
                    if (profile.isFieldChanged("image") || profile.isFieldChanged("gender")) {
                        DBChatParticipant participant = ManagedObjectFactory.ChatParticipant.find(profile.getJid(),
                                roomId);
                        if (participant != null && participant.isActive()) {
                            Log.debug(logTag, "UserProfile image changed, restart loader");
                            uiHandler.obtainMessage(1180, LoadMsgsType.USER_PROFILE_CHANGED.ordinal(),
                                    -1, Long.valueOf(participant.getId())).sendToTarget();
                        }
                    }
                    if (profile.isFieldChanged("name") || profile.isFieldChanged("pinYinName")) {
                        String nativeRoomId = profile.getJid() + "(" + IM800Room.RoomType.NATIVE + ")";
                        if (TextUtils.equals(roomId, nativeRoomId)) {
                            nameUpdateRunnable.execute();
                        }
                    }
                }
            }
        }
    }
}
