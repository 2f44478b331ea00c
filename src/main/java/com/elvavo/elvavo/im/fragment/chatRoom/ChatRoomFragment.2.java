package com.elvavo.elvavo.im.fragment.chatRoom;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.widget.Space;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ReplyContent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.inputbar.InputBarImpl;
import com.elvavo.elvavo.im.ui.inputbar.InputBarView;
import com.elvavo.elvavo.im.ui.inputbar.RecordListener;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.RecentsProvider;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.call.CallActionBar;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ScrollToButtonHandler;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.MediaHelper;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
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
        IElvavoPresenceListener, IChatRoomListener,
        ChatRoomBubble.MessageItemContextualCallback, ExEditText.OnRightDrawableClickListener,
        EmoticonInputController.Listener, SharePanelOnItemClickListener,
        IElvavoPath, FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter, ShareMediaController.Callback {

    /**
     * This map is static, so its entries are shared by all instances and outlive any single
     * fragment.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();

    /**
     * There is one worker thread shared by all instances. Submitted tasks run one at a time, in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This is a thread-safe queue shared by all instances.
     */
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();

    private static int firstLoadMsgCount = -1;

    static final String logTag = ChatRoomFragment.class.getSimpleName();
    boolean chatStarted;
    ElvavoChatRoom chatRoom;
    ElvavoChatMember chatMember;
    List<UserInfo> participants;

    @BindView(com.welvetra.wispiapp.R.id.scroll_to_button)
    FloatingActionButton mScrollToButton;

    private ScrollToButtonHandler scrollToButtonHandler;
    private boolean isLoadingMore;
    private  LoadMsgsType loadType;

    private int loadMoreCount;
    private AlertDialog alertDialog;
    private DBChatMessageView messageView;
    private Unbinder unbinder;
    private ElvavoPresenceStorage presenceStorage;
    private Fragment pendingFragment;

    @BindView(com.welvetra.wispiapp.R.id.single_action_top)
    View mUnknownUserView;

    @BindView(com.welvetra.wispiapp.R.id.chat_list)
    LoadMoreTopListView mListView;

    @BindView(com.welvetra.wispiapp.R.id.text_editor)
    ExEditText mEditText;

    @BindView(com.welvetra.wispiapp.R.id.share_view_pane)
    MultiTabHost mShareViewPanel;

    @BindView(com.welvetra.wispiapp.R.id.icons_panel_space)
    Space mIconsPanelSpace;

    protected Map<String, String> attributes = null;

    protected String draftText2 = null;

    private ChatRoomAdapter chatAdapter;

    private ProgressListener progressListener;
    private View contentView3;
    private WeakReference<ChatRoomBubble> firstBubbleRef;
    private WeakReference<ChatRoomBubble> contextBubbleRef;

    private ElvavoProgressDialog progressDialog;

    private String roomId;

    private LinkedBlockingDeque<String> pendingMessageIds;

    private ElvavoMessage[] pendingMessages;

    private HashMap<String, ReplyContent> replyContents;

    // Control share panel.
    private ShareMediaController shareMediaController;
    // Control emoticon input panel.
    private EmoticonInputController emoticonController;

    private TextView costTextLocal;
    private HorizontalScrollView situationScrollView;
    private View fragmentContentView;
    private Menu optionsMenu;
    private ChatMessageActionMode actionMode;

    // Edit Action Bar
    private EditMessageActionMode editActionMode;

    private AttachmentsPanel attachmentsPanel;

    /**
     * A single fair permit lets at most one holder in at a time, and waiting threads acquire it in
     * arrival order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    private long anchorTime = -1;

    private InputBar inputBar;

    private boolean isEditing;

    private boolean isEditing2;

    // Whether the user can send a message
    private boolean canSendMessage;

    // Whether recording a message
    private boolean isRecording;

    private boolean isDynamicLayerShown = false;
    private ReplyMessage replyMessage;
    private boolean isEphemeralMode = false;
    private String editMessageId;
    private boolean forceSendEnabled;

    /**
     * Balance broadcasts are ignored unless isEditing is set.
     */
    private BroadcastReceiver balanceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ChatRoomFragment.this.isEditing) {
                ChatRoomFragment.this.updateBalanceDisplay();
            }
        }
    };

    Handler uiHandler = new MyHandler(this);

    /**
     * Reads the audio duration off the UI thread, then sends the message on the UI thread.
     */
    private class PrepareAudioTask extends AsyncTask<Void, Void, Long> {
        private File audioFile;

        public PrepareAudioTask(File audioFile) {
            this.audioFile = audioFile;
        }

        @Override
        protected Long doInBackground(Void... params) {
            return MediaHelper.getMediaInfo(audioFile).getDuration();
        }

        @Override
        protected void onPostExecute(Long duration) {
            super.onPostExecute(duration);
            Log.info(ChatRoomFragment.logTag, "Send audio file [" + audioFile.getName() + "] " + duration.longValue() / 1000L + " sec");
            // The duration is treated as milliseconds. The log uses integer division, while the
            // message gets float seconds: 2500 ms logs "2 sec" and sends 2.5. A reply record id,
            // if any, is attached to the audio message.
            ChatRoomFragment.this.chatRoom.sendAudioMessage(audioFile, duration.longValue() / 1000.0F, false, null, "",
                    Double.valueOf(0.0), Double.valueOf(0.0), null, ChatRoomFragment.this.getReplyRecordId());
        }
    }

    /**
     * Serializable so it can be stored in the saved-state bundle under "reply_message".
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
            // The checks run in this order: empty text, account activation, then send permission.
            // Empty text is still sent when forward messages are pending, so a forward can go out
            // without text.
            if (Strings.isNullOrEmpty(text) && !ChatRoomFragment.this.hasForwardMessages()) {
                Log.info(ChatRoomFragment.logTag, "Empty message not going to send");
            } else if (!ElvavoDatabase$User.isActivated()) {
                ChatRoomFragment.this.showAccountVerificationDialog();
            } else if (!ChatRoomFragment.this.canSendMessage) {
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
                        // The fragment may have been detached during the delay.
                        if (ChatRoomFragment.this.isAdded()) {
                            if (ChatRoomFragment.this.attachmentsPanel.isOpened()) {
                                ChatRoomFragment.this.attachmentsPanel.hide();
                            }
                            // While editing a message, all tabs are disabled and the first tab is
                            // selected.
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
            // Relayout so the input area resizes after a panel opens or closes.
            View view = ChatRoomFragment.this.getView();
            if (view != null) {
                view.invalidate();
                view.requestLayout();
            }
        }

        @Override
        public void onGifClick() {
            ((MainActivity) ChatRoomFragment.this.getActivity()).getNavigationManager().beginTransaction()
                    .setTag(ChatRoomFragment.this.roomId)
                    .replace(FragmentInfo.ZALNOMEX_PICKER)
                    .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                            // Keeps a reference to the picker fragment that was opened.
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
                // Closing the panel returns focus to the text field when it exists.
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

        @Override
        public void onAudioRecorded(File file, long length) {
            // A null file is only logged, and nothing is sent.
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
            // This runs posted, so the fragment may no longer be visible.
            if (ChatRoomFragment.this.isVisible()) {
                ChatRoomFragment.this.costTextLocal.setEllipsize(null);
                // Remove the ellipsis and width cap so the text can grow wider than the scroller.
                ChatRoomFragment.this.costTextLocal.setMaxWidth(Integer.MAX_VALUE);
                final int prefixWidth = (int) ChatRoomFragment.this.costTextLocal.getPaint()
                        .measureText(ChatRoomFragment.this.getString(com.welvetra.wispiapp.R.string.ss_last_seen_prefix));
                // The minimum width is the visible width plus the prefix width, so exactly the
                // prefix can be scrolled off. For example, a 300 px scroller and an 80 px prefix
                // give a 380 px minimum.
                ChatRoomFragment.this.costTextLocal.setMinimumWidth(ChatRoomFragment.this.situationScrollView.getWidth() + prefixWidth);
                ChatRoomFragment.this.situationScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // This is a one-shot listener. It removes itself so the scroll happens
                        // only after the first layout that applies the new width.
                        ChatRoomFragment.this.situationScrollView.removeOnLayoutChangeListener(this);
                        // Direction 0 is left-to-right. In right-to-left locales the scroll offset
                        // is negated so the prefix leaves on the other side.
                        boolean isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(
                                ChatRoomFragment.this.getResources().getConfiguration().locale) == 0;
                        ChatRoomFragment.this.situationScrollView.smoothScrollBy(isLeftToRight ? prefixWidth : -prefixWidth, 0);
                    }
                });
            }
        }
    };

    View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) ChatRoomFragment.this.getActivity();
            if (activity != null) {
                FragmentNavigationManager manager = activity.getNavigationManager();
                // Return to an existing store screen instead of pushing a second copy.
                if (manager.hasFragment(FragmentInfo.STORE)) {
                    manager.popBackStackTo(FragmentInfo.STORE);
                } else {
                    manager.beginTransaction().replace(FragmentInfo.STORE).commit();
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is handled; the press is ignored.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
            if (isEditActionActive()) {
                // If the share panel was open, closing it consumes the back press. Otherwise back
                // cancels the edit by clearing the text and edit id, but the event still returns
                // false and keeps propagating.
                if (!hideSharePanel()) {
                    mEditText.setText("");
                    editMessageId = null;
                } else {
                    return true;
                }
            } else if (hasActiveSelection()) {
                // Clearing the selection does not consume the back event.
                actionMode.clearSelection();
            }
        }

        return false;
    }

    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
        if (fragment == this) {
            restoreActionModes();
        } else {
            hideActionModes();
        }
    }

    private void stopFocusedBubble() {
        // firstBubbleRef must be assigned before this is called. The bubble itself may already be
        // collected.
        ChatRoomBubble focusedBubble = firstBubbleRef.get();
        if (focusedBubble != null) {
            focusedBubble.saveContent();
        }
    }

    private void copyContextBubbleText() {
        ChatRoomBubble contextBubble = contextBubbleRef.get();
        if (contextBubble != null) {
            ChatRoomUtil.copyMessage(contextBubble.getMessageView().getMessage().getMessageId());
        }
    }

    /**
     * Returns true only if the panel was actually shown and is now hidden.
     */
    private boolean hideSharePanel() {
        if (mShareViewPanel != null && mShareViewPanel.isPanelShown()) {
            mShareViewPanel.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Drops any pending reply and forward messages. Afterwards send stays enabled only while
     * recording.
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

        // While recording, send stays enabled even with no text.
        inputBar.setSendEnabled(isRecordingNow());
    }

    public void restoreActionModes() {
        // The message action mode takes precedence over the edit action mode.
        if (actionMode != null && actionMode.isActive()) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(actionMode);
            actionMode.refresh();
        } else if (editActionMode != null && editActionMode.isActive()) {
            // Re-enter edit mode only if the input bar has left it.
            if (!inputBar.isInEditMode()) {
                inputBar.enterEditMode();
            }
            hideDynamicLayers();
            ((AppCompatActivity) getActivity()).startSupportActionMode(editActionMode);
            editActionMode.refresh();
            chatAdapter.refreshItems();
        }
    }

    public void hideActionModes() {
        final boolean isChatActionActive = isChatActionActive();
        final boolean isEditActionActive = isEditActionActive();

        if (isChatActionActive) {
            actionMode.hide();
        } else if (isEditActionActive) {
            editActionMode.hide();
        }

        // The call bar is shown again only if an action mode was actually hidden.
        if (isChatActionActive || isEditActionActive) {
            CallActionBar.setCallBarVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.info(logTag, "onCreate: " + roomId);
        // isEditing2 holds the inverse of whether the chat room entry is enabled.
        isEditing2 = !FragmentInfo.NEW_CHAT_ROOM.isEnabled();

        // when pictures directory is not existed, create the pictures directory,
        File elvavoGalleryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES
                        + getString(com.welvetra.wispiapp.R.string.directory_root));
        // The gallery directory is created before super.onCreate. A failure is only logged and
        // does not stop creation.
        if (!elvavoGalleryPath.exists()) {
            if (!elvavoGalleryPath.mkdirs()) {
                Log.error(logTag, "Cannot create elvavoGalleryPath!");
            }
        }

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        shareMediaController = new ShareMediaController(this, this, this);

        // Saved values fill only fields that are still unset, so values set before onCreate take
        // precedence.
        if (savedInstanceState != null && savedInstanceState.containsKey("staved_state")) {
            Bundle statedState = savedInstanceState.getBundle("staved_state");

            if (roomId == null) {
                roomId = statedState.getString("CHATROOMFRAGMENTchatroomidKey");
                savedInstanceState.remove("CHATROOMFRAGMENTchatroomidKey");
                if (roomId != null) {
                    chatRoom = ElvavoChatRoom.getChatRoom(roomId);
                    setChatRoom(chatRoom);
                }
            }

            if (replyMessage == null) {
                replyMessage = (ReplyMessage) statedState.getSerializable("reply_message");
            }

            if (editMessageId == null) {
                editMessageId = savedInstanceState.getString("edit_message_id");
            }

            // Restore share panel state.
            shareMediaController.restoreState(statedState);

            // Defaults to false when the key is absent.
            chatStarted = statedState.getBoolean("chatStarted");

            restoreSelection(statedState);
        }

        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
    }

    private void restoreSelection(Bundle statedState) {
        if (statedState != null) {
            // Restore selected items.
            pendingMessageIds = (LinkedBlockingDeque<String>) statedState
                    .getSerializable("selectedItemsIdsState");
            if (pendingMessageIds != null && !pendingMessageIds.isEmpty()) {
                replyContents = (HashMap<String, ReplyContent>) statedState
                        .getSerializable("selectedItemsReplyState");
                // Ids and reply contents must restore together with equal sizes. On any mismatch
                // both are dropped, so no selection is restored.
                if (replyContents == null || replyContents.size() != pendingMessageIds.size()) {
                    Log.error(logTag, "Failed to restore selected items state");
                    pendingMessageIds = null;
                    replyContents = null;
                }
            }
        }
    }

    /**
     * Each pending id is matched against the adapter's loaded messages. The first match creates
     * the action mode and later matches are added to it. Ids not found among the loaded messages
     * are silently lost, because the pending state is cleared afterwards either way.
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
                // The action mode is only shown while the fragment is visible.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.info(logTag, "onCreateView: " + roomId);
        final View mainView = inflater.inflate(com.welvetra.wispiapp.R.layout.chat_room, container,
                false);
        // Passing null still makes the root view clickable, so taps on empty areas are consumed
        // here and don't reach views underneath this fragment.
        mainView.setOnClickListener(null);
        unbinder = ButterKnife.bind(this, mainView);
        // This runs after binding, so the bound views exist when the room loads.
        loadChatRoom(roomId);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.info(logTag, "onViewCreated: " + roomId);


        setupActionBar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Items fill from the bottom, keeping the newest messages in view.
        layoutManager.setStackFromEnd(true);
        mListView.setLayoutManager(layoutManager);
        scrollToButtonHandler = new ScrollToButtonHandler(mListView, mScrollToButton, false);

        inputBar = new InputBarImpl.Builder((MainActivity) getActivity())
                .setView(new InputBarView(getContext(), view.findViewById(com.welvetra.wispiapp.R.id.audio_panel),
                new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Whitespace-only text counts as empty.
                        final boolean emptyText = TextUtils.getTrimmedLength(s) == 0;
                        if (isEditingMessage()) {
                            // When editing, confirm is enabled for non-empty text or when
                            // forceSendEnabled is set. Otherwise send is enabled for non-empty
                            // text or pending forward messages.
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

        // The room view is refreshed only when recreated with a known room.
        if (savedInstanceState != null && chatRoom != null) {
            refreshRoomView();

        }

        mShareViewPanel.setOnVisibilityChanged(new MultiTabHost.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The spacer mirrors the panel's visibility, and hiding the panel also clears the
                // input bar's open state.
                mIconsPanelSpace.setVisibility(visibility);
                if (visibility == View.GONE) {
                    inputBar.setSharePanelOpen(false);
                }
            }
        });

        // A pending reply takes precedence over restoring an edit. The edit is restored only if
        // its message is still found.
        if (replyMessage != null) {
            showReplyPanel(replyMessage);
        } else if (editMessageId != null) {
            DBChatMessage msg = null;
            DBChatMessageView messageView = findMessageView(editMessageId);
            if (messageView != null) {
                msg = messageView.getMessage();
            }

            if (msg != null) {
                startEditingMessage(msg);
            }
        }

        // The forward panel is shown again whenever forward messages are still pending.
        if (hasForwardMessages()) {
            showForwardPanel(true);
        }
    }

    @Override
    public void onStart() {
        Log.info(logTag, "onStart: " + roomId);
        super.onStart();
        scrollToButtonHandler.start();
        final MainActivity activity = (MainActivity) getActivity();
        // The call bar visibility is updated only when the current fragment is a chat room.
        Fragment current = activity == null ? null : activity.getCurrentFragment();
        if (current instanceof ChatRoomFragment) {
            CallActionBar.setCallBarVisible(CallManager.getInstance().hasOngoingCall());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(logTag, "onResume: " + roomId);

        // The service is set up only when a room is known. Messages are marked read either way.
        if (chatRoom != null) {
            setupChatRoomService();
        }
        markMessagesAsRead();

        initChatRoom();

        RecentsProvider.getInstance().refresh();
    }
}
