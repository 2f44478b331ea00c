package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ManagedObjectFactory$ElvavoRateTable;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements
        View.OnTouchListener,
        IElvavoPresenceListener,
        IChatRoomListener,
        ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener,
        EmoticonInputController.Listener,
        SharePanelOnItemClickListener,
        IElvavoPath,
        FragmentNavigationManager.FragmentProcessor,
        MainActivity$IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate,
        ShareMediaController.Adapter,
        ShareMediaController.Callback {

    final static String logTag = ChatRoomFragment.class.getSimpleName();

    /**
     * These fields are static, so they are shared by every ChatRoomFragment instance and outlive
     * any one of them.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<String, ShowEphemeralTask>();
    /**
     * A single thread runs submitted tasks one at a time, in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<String>();

    private String roomId;

    private String currentTheme;
    protected Map<String, String> attributes = null;

    private LoadMsgsType loadType;
    private int loadMoreCount;

    private boolean callsBlocked;
    private boolean isEditing;
    private boolean isRoomReady;

    private boolean forceSendEnabled;
    private boolean isEditing2;

    private InputBar inputBar;

    //[START: UI Controls]
    @BindView(com.welvetra.wispiapp.R.id.listview)
    LoadMoreTopListView mListView;
    @BindView(com.welvetra.wispiapp.R.id.layoutSMSPanel)
    LinearLayout mSmsPanel;
    @BindView(com.welvetra.wispiapp.R.id.textViewSMSCost)
    TextView mRealTimeSmsCost;
    @BindView(com.welvetra.wispiapp.R.id.textViewCount)
    TextView mCountMsg;
    @BindView(com.welvetra.wispiapp.R.id.editText)
    ExEditText mEditText;
    @BindView(com.welvetra.wispiapp.R.id.frameLayout1)
    FrameLayout mChatListParent;

    private View contentView3;
    private AlertDialog alertDialog;
    private Dialog dialog;
    //[END: UI Controls]

    private Semaphore loadSemaphore = new Semaphore(1, true);
    /**
     * volatile makes a newly assigned list visible across threads. It gives no such guarantee for
     * changes made inside the ArrayList.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<MessageHolder>();

    protected String draftText = null;

    ElvavoChatRoom chatRoom;
    private ElvavoMessage[] pendingMessages;
    private boolean pendingLoad;

    private String hasPendingAction;

    private ExecutorService loadExecutor;

    private EmoticonInputController emoticonController;
    private ChatRoomAdapter chatAdapter;
    private ReplyMessage replyMessage;

    private ChatMessageActionMode actionMode;
    private EditMessageActionMode editActionMode;
    private String editMessageId;

    private boolean isEphemeralMode = false;

    List<UserInfo> participants;

    private AtomicBoolean isLoading = new AtomicBoolean(false);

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
                    // The replaced range runs past the end of the fixed text, so only the fixed
                    // tail from dstart is put back, in colour. The new input and the replaced
                    // characters beyond the fixed text are discarded.
                    if (dend > fixedText.length()) {
                        SpannableString string = new SpannableString(fixedText.substring(dstart, fixedText.length()));
                        result = string;
                        string.setSpan(new ForegroundColorSpan(ApplicationClass.getInstance().getResources()
                                .getColor(com.welvetra.wispiapp.R.color.conf_primary_text_color)), 0, string.length(),
                                33);
                    } else {
                        // An edit inside the fixed part gets back the characters it replaced,
                        // which undoes it. With fixed text "Hi Bob", deleting range 2..4 returns "
                        // B", so the editor still reads "Hi Bob".
                        result = fixedText.substring(dstart, dend);
                    }
                } else if (dstart < fixedText.length()) {
                    result = "";
                }
            }
            return result;
        }
    }

    /**
     * Handler messages carry these constants as ordinal() in arg1, so reordering or inserting
     * constants changes the numbers that are sent.
     */
    public enum LoadMsgsType {
        FIRST_LOAD, // Load message on start
        LOAD_MORE, // Load more messages
        OUTGOING, // Outgoing message
        INCOMING_MSG, // Receive incoming message
        ACTION_UPDATE,
        REMOVE_MSG, // Remove a message
        UPDATE_MESSAGE,
        USER_PROFILE_CHANGED, // User profile is changed
        UPDATE_MESSAGE_CONTENT,
        UI_REFRESH, // Refresh UI
        SCROLL_TO
    }

    private LinkedBlockingDeque<String> messageIds = null;
    /**
     * anchorTime is -1 until openBrowser takes an anchor timestamp from the new first message ID.
     */
    private long anchorTime = -1L;
    private int anchorIndex = 0;
    private int scrollOffset = 0;
    private boolean isDynamicLayerShown = false;

    private String phoneNumber;
    private String replyMessageId;
    private DBChatMessageView messageView;

    Handler uiHandler = new MyHandler(this);

    // Shows the SMS panel and restores the draft, trimmed to what the rate table allows
    private void setupSmsPanel() {
        if (chatRoom == null) {
            Log.error(logTag, "Chat Room Object is empty!");
        } else {
            mSmsPanel.setVisibility(0);
            mCountMsg.setVisibility(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatListParent.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.bottomMargin;
            mChatListParent.setLayoutParams(layoutParams);
            String draft = chatRoom.getDraftText();
            // A missing draft becomes "", so limitSmsText always receives a string. The editor is
            // left untouched in that case.
            boolean emptyDraft = Strings.isNullOrEmpty(draft);
            if (emptyDraft) {
                draft = "";
            } else {
                mEditText.setText(draft);
            }
            // SMS send stays enabled with an empty draft only while messages are selected.
            inputBar.setSmsSendEnabled(!emptyDraft || hasSelectedMessages());
            Phonenumber.PhoneNumber number;
            if (phoneNumber != null) {
                number = PhoneUtil.parseNumber(phoneNumber);
            } else {
                number = null;
            }
            // Without a parsable number, the cost is cleared and truncation, cost and balance
            // updates are all skipped.
            if (number == null) {
                Log.warn(logTag, "Cannot get other party number in SMS chatroom!");
                mRealTimeSmsCost.setText("");
            } else {
                // limitSmsText uses this flag as an out-parameter to report whether it cut the
                // text.
                AtomicBoolean truncated = new AtomicBoolean(false);
                String smsText = ManagedObjectFactory$ElvavoRateTable.limitSmsText(
                        PhoneNumberUtil.getInstance().d(number), draft, 5, truncated);
                // The editor is rewritten only when the draft was cut, so an untouched draft stays
                // exactly as it was.
                if (truncated.get()) {
                    mEditText.setText(smsText);
                    // A null fixed text makes the filter accept everything, so this call only
                    // replaces whatever filters the editor had before.
                    mEditText.setFilters(new InputFilter[]{new MySmsInputFilter(null)});
                }
                // The caret moves to the end so that typing continues after the restored text.
                Selection.setSelection(mEditText.getText(), mEditText.getText().length());
                updateSmsCost();
                updateBalanceDisplay();
            }
        }
    }

    private void showNoCreditDialog() {
        if (getActivity() == null) {
            Log.error(logTag, "getActivity() = null!");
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
                        // The balance page opens only when the credit type is non-zero and the
                        // balance page is enabled. Otherwise the buy-credit reminder is shown.
                        if (ElvavoDatabase$UserCredit.CREDIT_TYPE.intValue() != 0 && ConfigUtils.isBalancePageEnabled()) {
                            ChatRoomFragment.this.openBalancePage();
                        } else {
                            ChatRoomFragment.this.showBuyCreditReminder();
                        }
                    }
                };
                // This listener does nothing on its own. The button relies on the dialog closing
                // itself when clicked.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {}
                };
                builder.b(com.welvetra.wispiapp.R.string.account_buy_credit, buyListener);
                builder.a(com.welvetra.wispiapp.R.string.CANCEL, cancelListener);
                // The dialog is kept so that later calls take the reuse branch above.
                alertDialog = builder.c();
            } else {
                Log.error(logTag, "Failed to get AlertDialog!");
            }
        }
    }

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
     * Any exception from parsing the URL or starting the activity is logged, and the method
     * returns false instead of throwing.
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

    public static String getBuyCreditUrl() {
        String url = ApplicationClass.getInstance().getApplicationContext()
                .getString(com.welvetra.wispiapp.R.string.conf_buy_credit_url);
        String language = PrefStore.getString("com.elvavo.application.language.string", ConfigUtils.getDefaultLanguage().name());
        // replaceAll takes a regex, so the brackets are escaped. Unescaped, "[lang]" would match
        // any single l, a, n or g. For example, "buy?l=[lang]" with "en" becomes "buy?l=en", and a
        // null language removes the token.
        return url.replaceAll("\\[lang\\]", language == null ? "" : language);
    }

    private void handleAssetAction(AssetUtils.AssetType type, String assetId, String assetPath, SharePanelActionType actionType) {
        if (chatRoom != null) {
            switch (actionType) {
                case SendMessage:
                    {
                        chatRoom.sendAssetMessage(type.toString(), assetId, assetPath, 0.0, 0.0, getReplyRecordId());
                        break;
                    }
                case PlayAsset:
                    // Assets do not play while a call is active.
                    if (!CallUtils.isCallActive(getActivity())) {
                        playAsset(type, assetPath);
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.error(logTag, "mChatroom null!");
        }
    }

    @Override
    public void onRoomNotice(String roomId, String notice) {
        // Room callbacks post to uiHandler, so views are not touched on the listener's thread.
        uiHandler.obtainMessage(1080, notice).sendToTarget();
    }

    @Override
    public void onRoomUnavailable(String roomId) {}

    @Override
    public void onThemeChanged(String roomId, final String theme) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // currentTheme is written on the background thread before the theme is applied.
                ChatRoomFragment.this.currentTheme = theme;
                // The theme is applied only while the fragment is attached and a non-empty theme
                // name was given.
                if (!ChatRoomFragment.this.isDetached() && !TextUtils.isEmpty(ChatRoomFragment.this.currentTheme)) {
                    ChatRoomFragment.this.applyTheme(ChatRoomFragment.this.currentTheme, ChatRoomFragment.this.roomId);
                }
                Log.info(logTag, "invalidateOptionsMenu for Theme Changed");
                // The options menu must be invalidated on the main thread. The activity may be
                // gone by the time this runs.
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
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

    @Override
    public boolean onFragmentAnimationEnd(Animation animation, int enterAnim) {
        isEditing2 = true;
        Log.info(logTag, "onFragmentAnimationEnd " + enterAnim);
        // Pending adapter updates are flushed once, after the enter animation. Clearing the loaded
        // flag keeps later animation ends from flushing again.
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

    @Override
    public void onRoomLoading(String roomId) {
        // This flag is set from the listener thread, hence the AtomicBoolean.
        isLoading.set(true);
    }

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
     * Returns true only for a message in the current selection or the one being edited. It returns
     * false for an empty ID or when neither mode is active.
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

    @Override
    public boolean canStartLongClick() {
        // A long click may start when no action mode exists, the selection is empty, or the mode
        // is inactive.
        return actionMode == null ||
                actionMode.isSelectionEmpty() ||
                !actionMode.isActionModeActive();
    }

    @Override
    public boolean isSelecting() {
        return isChatActionModeActive() && actionMode.hasSelection();
    }

    @Override
    public void editMessage(DBChatMessage message) {
        // The edited ID is recorded before the action mode starts, so isMediaCached already
        // matches it.
        editMessageId = message.getMessageId();
        editActionMode = new EditMessageActionMode();
        ((AppCompatActivity) getActivity()).b(editActionMode);
        editActionMode.start();

        String editContent = message.getBody();
        inputBar.reset();

        // Content that is not plain text keeps send enabled even when the editor is empty, through
        // updateSendButton.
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

        // Editing drops any pending reply and hides the info panel.
        replyMessage = null;
        setInfoPanelVisible(false);
    }

    private void updateInputState() {
        boolean enableInputBar = isElvavoServiceReady();
        if (enableInputBar) {
            inputBar.enableInput();
        } else {
            inputBar.disableInput();
        }
    }

    private void updateSendButton() {
        // Whitespace-only text counts as empty.
        boolean empty = mEditText.getText().toString().trim().isEmpty();
        inputBar.setSendEnabled(!empty || forceSendEnabled);
    }

    @Override
    public void openReplyMessage(final DBChatMessageView replyMessageRecord) {
        String replyId = replyMessageRecord.getMessage().getRecordId();
        int index = -1;
        int count = chatAdapter.getMessageCount();
        // This is a linear scan by record ID, and it stops at the first match.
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
            // A target that lies at most 30 rows above the first visible row, or below it, is
            // centred. A target further up jumps instead. With the first visible row at 100 and
            // the index at 60 the gap is 40, so scrollToPosition is used.
            if (30 >= (mListView.getFirstVisiblePosition() - index)) {
                mListView.scrollToPositionCenter(index);
            } else {
                scrollToPosition(index);
            }
        } else {
            // The replied-to message is not in the adapter, so a SCROLL_TO request carrying the
            // record is posted instead.
            uiHandler.obtainMessage(
                    1180,
                    LoadMsgsType.SCROLL_TO.ordinal(),
                    -1,
                    replyMessageRecord).sendToTarget();
        }
    }

    @Override
    public void onBubbleSelected(ChatRoomBubble clicked) {
        DBChatMessageView message = clicked.getMessageView();
        boolean hasExtraData = clicked.getExtraData() != null;
        // In selection mode a tap toggles the bubble. A full selection shows the limit dialog
        // instead of adding.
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

    @Override
    public boolean canSelect(DBChatMessageView message) {
        boolean openable = false;

        // Profiles open only outside selection and edit modes. The method returns true only when a
        // profile was opened.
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
        // The message qualifies only if it is a system notification with a non-empty json body
        // containing the contacts link marker.
        return tempMessage.getDirection().isSystemNotification() &&
                (tempMessage.getContentType() == IM800Message.MessageContentType.json) &&
                !TextUtils.isEmpty(tempMessage.getBody()) &&
                tempMessage.getBody().contains("inapp://contacts");
    }

    private void showNewJoinerProfile(String senderId) {
        final MainActivity activity = (MainActivity) getActivity();

        if (!TextUtils.isEmpty(senderId)) {
            Log.info(logTag, "Show new joiner profile newJoinerJid " + senderId);
            DBElvavoUserView elvavoUserView = ManagedObjectFactory.ElvavoUser.getUserView(senderId);

            if (elvavoUserView != null) {
                HashMap userInfoHashMap = ContactUtils.getUserInfoMap(elvavoUserView.getUserId());

                UnitedUserFragment fragment;
                String backStackTag;
                // An empty contact map means the sender is not a known contact, so the
                // unknown-user screen is used.
                if (userInfoHashMap.size() == 0) {
                    Log.info(logTag, "Show new joiner profile UnknownUserInfoFragment");
                    String newJoinerJid = elvavoUserView.getJid();
                    // The back stack tag is the JID before "@", so "alice@host" gives "alice".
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
                    // The contact IDs are the keys of the user info map.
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
                // Returning here skips the contacts fallback below.
                return;
            }
        }
        // This fallback runs when the sender JID is empty or no user view exists for it.
        activity.getNavigationManager().beginTransaction().
                withFragmentInfo(FragmentInfo.CONTACTS).commit();
    }

    @Override
    public void startSelection(ChatRoomBubble clicked) {
        Log.info(logTag, "onLongClickMessage " + clicked);
        DBChatMessageView message = clicked.getMessageView();

        // A new action mode starts only outside selection or edit mode and for a selectable
        // bubble. Otherwise the long click acts like a tap.
        if (!isSelectionMode() && clicked.isSelectable()) {
            Activity activity = getActivity();
            // Nothing starts while the activity is missing or finishing.
            if (activity != null && !activity.isFinishing()) {
                actionMode = new ChatMessageActionMode(message, clicked.getBubbleType());
                ((AppCompatActivity) activity).b(actionMode);
                actionMode.start();
            }
        } else {
            onBubbleSelected(clicked);
        }
    }

    @Override
    public void openBrowser(final String messageId) {
        // The chat room is told about the removal before the local ID deque and the list are
        // updated.
        ChatRoomUtil.handleMessageRemoved(messageId, chatRoom);

        if (!TextUtils.isEmpty(messageId) && messageIds != null && messageIds.contains(messageId)) {
            // Removing the head of the deque also moves anchorTime, because the anchor follows the
            // first remaining ID.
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
                            // getTimestamp returns -1 when there is no timestamp, and that value
                            // is treated as unreadable.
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
        // REMOVE_MSG is posted for every call, including empty IDs and IDs that are not in
        // messageIds.
        uiHandler.obtainMessage(
                1180,
                LoadMsgsType.REMOVE_MSG.ordinal(),
                -1,
                messageId).sendToTarget();
    }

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
                    // This reset stops the last non-matching holder from leaking out as a result
                    // when the loop ends without a match.
                    chatMessage = null;
                }
            }
            // The database is read only when the adapter's loaded holders do not contain the ID.
            if (chatMessage == null) {
                chatMessage = ManagedObjectFactory$ChatMessage.getChatMessage(messageId, false, context);
            }
        }

        return chatMessage;
    }

    public void removeMessages(String[] messageIds) {
        if (messageIds != null) {
            for (String messageId : messageIds) {
                // Each ID goes through openBrowser, so one REMOVE_MSG is posted per ID.
                openBrowser(messageId);
            }
        }
    }

    public void hideMessages(String[] messageIds) {
        if (messageIds != null) {
            for (String messageId : messageIds) {
                // Hiding deletes through the chat room only, and leaves messageIds and the anchor
                // untouched.
                chatRoom.deleteMessage(messageId);
            }
        }
    }

    @Override
    public void forwardMessage(ElvavoMessage message) {
        // A null message is ignored, and a single message is sent on as a one-element array.
        if (message != null) {
            forwardMessages(new ElvavoMessage[]{message}, false);
        }
    }
}
