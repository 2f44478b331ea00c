package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ActionMode;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.Unbinder;
import com.google.common.base.Strings;
import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.dialog.DeleteDialogClickListener;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ReplyContent;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.call.CallActionBar;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ChatRoomUtil.ChatBubbleOption;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.ElvavoRunnable;
import com.elvavo.utils.MediaHelper;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

/**
 * Chat screen fragment. Callbacks from the presence, room, profile and share layers reach the UI
 * through uiHandler, so UI work stays on the handler's thread.
 */
public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener, IElvavoPresenceListener,
        IChatRoomListener, ChatRoomBubble.MessageItemContextualCallback, ExEditText.OnRightDrawableClickListener,
        EmoticonInputController.Listener, SharePanelOnItemClickListener, IElvavoPath,
        FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter, ShareMediaController.Callback {

    static final String logTag = ChatRoomFragment.class.getSimpleName();
    /**
     * Static, so the map is shared by every instance and lives as long as the class does, not just
     * one fragment.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();
    private final static int MSG_WHAT_RUN_NAME_UPDATE = 1080;
    private static final int MSG_WHAT_ACTION_MODE_LAYOUT = 1270;
    /**
     * Cap used by isSelectionFull, which reports full once one more item would reach this value.
     */
    private static final int MAX_SELECTABLE_ITEMS = 100;

    /**
     * One permit with fair ordering: only one load holds it at a time, and waiting loads get it in
     * arrival order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    protected Map<String, String> attributes = null;

    protected String draftText2 = null;

    private int anchorIndex = 0;

    private int scrollOffset = 0;

    /**
     * Static, so this value survives the fragment being recreated and is shared by all instances.
     */
    private static String pendingMessageId = null;

    private static int firstLoadMsgCount = -1;

    private static int lastScrollIndex = -1;

    /**
     * Concurrent queue because it is static and may be touched from more than one thread.
     */
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();

    private boolean lock = false;

    //Executor for background preparing media message task like image attachments
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private ElvavoProgressDialog mProgressDialog;

    /**
     * Ordinals are sent as Message.arg1 (see ProfileListener), so reordering these constants
     * changes the values the handler receives.
     */
    public enum LoadMsgsType {
        FIRST_LOAD, LOAD_MORE, OUTGOING, INCOMING_MSG, ACTION_UPDATE, REMOVE_MSG,
        UPDATE_MESSAGE, USER_PROFILE_CHANGED, UPDATE_MESSAGE_CONTENT, UI_REFRESH, SCROLL_TO
    }


    private boolean needsRefresh;

    private WeakReference<ChatRoomBubble> firstBubbleRef;

    private Bundle savedState;

    private AttachmentsPanel attachmentsPanel;

    @BindView
    LoadMoreTopListView mListView;

    private ChatRoomAdapter chatAdapter;

    private boolean isLoadingMore;

    List<UserInfo> participants;

    //Current chat room
    ElvavoChatRoom chatRoom;

    boolean chatStarted;

    private EmoticonInputController emoticonController;

    //Presence storage
    private ElvavoPresenceStorage presenceStorage;

    private Dialog dialog;

    private DBChatMessageView messageView;

    private ProgressListener progressListener;

    private Unbinder unbinder;

    private String roomId;

    //Android system handler
    Handler uiHandler = new MyHandler(this);

    // Posts the current room name to the UI handler
    private ElvavoRunnable nameUpdateRunnable = new ElvavoRunnable() {
        @Override
        public void run() {
            if (chatRoom != null) {
                String roomName = chatRoom.getRoomName();
                uiHandler.obtainMessage(MSG_WHAT_RUN_NAME_UPDATE, roomName).sendToTarget();
            }
        }
    };

    /**
     * Immutable holder; every field is final and set once in the constructor.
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

    // Reloads messages or the room name when a participant's profile changes
    private class ProfileListener implements ManagedObjectContext.ManagedObjectListener {

        @Override
        public void onManagedObjectChanged(ManagedObject object) {
            if (object instanceof DBUserProfile) {
                DBUserProfile profile = (DBUserProfile) object;
                if (profile.getJid() != null) {
                    if (profile.isFieldChanged("image") || profile.isFieldChanged("gender")) {
                        DBChatParticipant participant = ManagedObjectFactory$ChatParticipant.find(profile.getJid(),
                                roomId);
                        if (participant != null && participant.isActive()) {
                            Log.debug(logTag, "UserProfile image changed, restart loader");
                            // arg1 carries the LoadMsgsType ordinal and obj carries the
                            // participant row id as a Long.
                            uiHandler.obtainMessage(1180, LoadMsgsType.USER_PROFILE_CHANGED.ordinal(),
                                    -1, Long.valueOf(participant.getId())).sendToTarget();
                        }
                    }
                    if (profile.isFieldChanged("name") || profile.isFieldChanged("pinYinName")) {
                        // A native room id is built as the jid followed by the native room type in
                        // brackets; any other room keeps its own name.
                        String nativeRoomId = profile.getJid() + "(" + IM800Room.RoomType.NATIVE + ")";
                        if (TextUtils.equals(roomId, nativeRoomId)) {
                            nameUpdateRunnable.execute();
                        }
                    }
                }
            }
        }
    }

    private class HandleImageGalleryTask implements PrepareImageShareTask$EventListener {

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

                // The message is sent even when the fragment is hidden. Only the scroll and the
                // panel collapse need a visible view.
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

        @Override
        public void onPrepareFinished(Context context, File imageFile, Bitmap thumbnail, boolean isGIF) {
            // The dialog is dismissed only while visible, but the image edit below starts either
            // way.
            if (isVisible()) {
                dismissProgress();
            }
            // Falls back to the original camera file when preparation produced no file. If both
            // are null nothing happens.
            if (imageFile != null) {
                startImageEdit(new Intent(null, Uri.fromFile(imageFile)), context,
                        isGIF ? 180 : 170);
            } else if (cameraFile != null) {
                startImageEdit(new Intent(null, Uri.fromFile(cameraFile)), context,
                        isGIF ? 180 : 170);
            }
        }

        /**
         * The failure path dismisses unconditionally, unlike the finished path.
         */
        @Override
        public void onPrepareFailed(Context context) {
            dismissProgress();
        }

        public void dismissProgress() {
            mProgressDialog.dismissDialog();
        }
    }

    //Edit text custom filter to show limit characters
    private static class MySmsInputFilter implements InputFilter {

        private final String limitText;

        public MySmsInputFilter(String limitText) {
            this.limitText = limitText;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            if (!Strings.b(limitText)) {
                CharSequence subSequence = null;
                if (dstart < dend && dstart < limitText.length()) {
                    if (dend > limitText.length()) {
                        subSequence = new SpannableString(limitText.substring(dstart, limitText.length()));
                        ((SpannableString) subSequence).setSpan(
                                new ForegroundColorSpan(ApplicationClass.getAppContext().getResources()
                                        .getColor(R.color.conf_primary_text_color)), 0, subSequence.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    } else {
                        subSequence = limitText.substring(dstart, dend);
                    }
                } else if (dstart < limitText.length()) {
                    subSequence = "";
                }
                return subSequence;
            }

            return null;
        }
    }

    private class PrepareAudioTask extends AsyncTask<Void, Object, Long> {

        private File audioFile;

        public PrepareAudioTask(File audioFile) {
            this.audioFile = audioFile;
        }

        /**
         * The duration is taken as milliseconds: the log divides by 1000 and labels the result as
         * seconds.
         */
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

        protected void sendAudioMessage(Long duration) {
            super.onPostExecute(duration);
            // Integer division in the log: 2500 ms prints as 2 sec.
            Log.debug(logTag, "Send audio file [" + audioFile.getName() + "] " + duration / 1000 + " sec");

            // Float division here, so 2500 ms is sent as 2.5 seconds.
            chatRoom.sendAudio(audioFile, duration / 1000.0F, false, null,
                    "", 0d, 0d, null, getReplyRecordId());
        }
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
     * Messages are dropped once the fragment is gone or no longer added.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChatRoomFragment> fragmentRef;

        public MyHandler(ChatRoomFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatRoomFragment fragment = fragmentRef.get();

            if (fragment != null && fragment.isAdded()) {
                fragment.handleMessage2(msg);
            } else {
                Log.debug(logTag, "ChatRoomFragment has been released from view.");
            }
        }
    }

    /**
     * Multi-select for chat bubbles. selectedIds keeps insertion order, and the three maps are
     * keyed by the same ids. All four must be changed together.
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

        @Override
        public boolean b(ActionMode mode, Menu menu) {
            actionMode.b(String.valueOf(selectedIds.size()));
            menu.clear();
            List<ChatBubbleOption> availableOptions = null;
            for (String id : optionsById.keySet()) {
                List<ChatBubbleOption> options = optionsById.get(id);
                // A selected id with no option list empties the result, so every option item ends
                // up hidden.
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
            // No selection at all also ends here, which hides every option.
            if (availableOptions == null) {
                availableOptions = new ArrayList<>();
            }
            // With more than one selection, single-message actions are withheld.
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
                            // Forwarded in chronological order. A message with a null date sorts
                            // before the one it is compared with.
                            Collections.sort(messages, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return this.compareByDate((ElvavoMessage) o1, (ElvavoMessage) o2);
                                }

                                public int compareByDate(ElvavoMessage o1, ElvavoMessage o2) {
                                    Date date1 = o1.getDate();
                                    Date date2 = o2.getDate();
                                    return date1 == null ? -1 : (date2 == null ? 1 : date1.compareTo(date2));
                                }
                            });
                            ElvavoMessage[] forwardingMessages = messages.toArray(new ElvavoMessage[messages.size()]);
                            forwardMessages(forwardingMessages, true);
                        }
                    }
                    break;

                    case R.id.chat_bubble_copy:
                        // Copy, reply, retry and store act on the first selected id, which is the
                        // earliest added.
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
                        DBChatMessageView msgView4 = messageViewsById.get(selectedIds.getFirst());
                        if (msgView4 != null) {
                            // A video with embedded data is resent from its local file. Everything
                            // else goes through the plain resend.
                            if (msgView4.getMessageRecord().getContentType() == IM800Message.MessageContentType.video &&
                                    msgView4.getMessage() != null &&
                                    msgView4.getMessage().getEmbeddedData() != null) {
                                resendMediaMessage(msgView4.getMessage(), msgView4.getMessage().getEmbeddedData().getFilePath());
                            } else {
                                resendMessage(msgView4.getMessage(), false);
                            }
                        }
                        break;

                    case R.id.chat_bubble_credit: {
                        GoogleAnalyticsManager.getInstance(activity).
                                sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.CREDIT_BUBBLE_OPTION, 1L);
                        if (ElvavoDatabase$User.isVerified()) {
                            // Verified users with a non-zero balance and the credit menu enabled
                            // get credit actions; otherwise top-up. Unverified users are pushed to
                            // verification on the back stack.
                            if (ElvavoDatabase$UserCredit.balance.getValue() != 0 && ConfigUtils.isCreditMenuEnabled()) {
                                showCreditActions();
                            } else {
                                showTopUpCredit();
                            }
                        } else {
                            GoogleAnalyticsManager.getInstance(activity).
                                    sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.ACCOUNT_NOT_VERIFIED, 1L);
                            activity.getNavigationManager().beginTransaction()
                                    .replace(new AccountVerificationFragment())
                                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).commit();
                        }
                    }
                    break;

                    case R.id.chat_bubble_store: {
                        DBChatMessageView storeMessageView = messageViewsById.get(selectedIds.getFirst());
                        if (storeMessageView != null) {
                            EmbeddedResource resource = storeMessageView.getEmbeddedResource();
                            String embeddedResourcePackageId = resource == null ? null : resource.packageId;
                            // With no package id, the bare scheme is opened.
                            String link = "inapp://";
                            if (!TextUtils.isEmpty(embeddedResourcePackageId)) {
                                link += "store_detail?itemid=$packageId&keep_content=0".replace("$packageId", embeddedResourcePackageId);
                            }
                            ElvavoURLSpan.doInApp(link);
                        }
                    }
                    break;

                    case R.id.chat_bubble_delete:
                        final int length = selectedIds.size();
                        final String[] messageIds = selectedIds.toArray(new String[length]);
                        // The mode stays open while the dialog is shown. It finishes and clears
                        // the selection only on the positive button.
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

        public void clearSelection() {
            // selectedIds is the guard for all four collections; the maps are assumed to exist
            // whenever it does.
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

        public void addToSelection(DBChatMessageView messageView, ReplyContent replyContent, boolean isClickCopy) {
            // JSON messages can be selected even when isSelectable rejects them.
            if (ChatRoomUtil.isSelectable(messageView) || (messageView.getMessageRecord().getContentType() == IM800Message.MessageContentType.json)) {
                String id = messageView.getMessageRecord().getMessageId();
                if (!TextUtils.isEmpty(id) && selectedIds != null) {
                    // Re-adding an id keeps its place in the order but refreshes its options, view
                    // and reply content.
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

        private void removeMessageId(String messageId) {
            if (isMessageSelected(messageId)) {
                selectedIds.remove(messageId);
                optionsById.remove(messageId);
                messageViewsById.remove(messageId);
                repliesById.remove(messageId);
                if (actionMode != null) {
                    // Removing the last selected id ends the action mode.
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
            // Returns false for an empty id or before the selection exists.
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
            // Example: 99 selected gives 99 + 1 >= 100, so the selection counts as full.
            return (selectedIds.size() + 1) >= MAX_SELECTABLE_ITEMS;
        }

        public boolean isActionModeActive() {
            return actionMode != null;
        }

        /**
         * Synchronized so two callers cannot both finish the same mode.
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
}
