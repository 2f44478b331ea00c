package com.elvavo.elvavo.im.fragment.chatRoom;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.Unbinder;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.dialog.DeleteDialogClickListener;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAudioBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ReplyContent;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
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
import com.elvavo.elvavo.ui.chatlist.ChatsAndChannelsPagerFragment;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ScrollToButtonHandler;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.shortcut.LauncherShortcutHelper;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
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
import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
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
        ShareMediaController.Callback
{
    /**
     * Shared by every instance. The single-thread executor runs submitted tasks one at a time, in
     * order.
     */
    static final String logTag = ChatRoomFragment.class.getSimpleName();
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
    private static String pendingRoomId = null;

    private static int firstLoadMsgCount = -1;
    private static int lastScrollIndex = -1;

    List<UserInfo> participants;

    private boolean isRoomActive;

    ElvavoChatRoom chatRoom;

    private String roomId;

    @BindView(R.id.chatlist_parent)
    FrameLayout mChatListParent;
    private ChatRoomAdapter chatAdapter;
    private AlertDialog alertDialog;
    private boolean isEditing;
    private ElvavoMessage[] pendingMessages;

    private InputBar inputBar;

    private EmoticonInputController emoticonController;

    private boolean isLoadingMore;
    private boolean canLoadMore;

    @BindView(R.id.edittext)
    ExEditText mEditText;
    private WeakReference<ChatRoomBubble> contextBubbleRef;

    private AttachmentsPanel attachmentsPanel;
    private ElvavoPresenceStorage presenceStorage;

    private ShareMediaController shareMediaController;
    protected String draftText2 = null;

    private View contentView3;

    private Fragment pendingFragment;
    private ScrollToButtonHandler scrollToButtonHandler;
    private DBChatMessageView messageView;
    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
    private Map<String, Future> pendingFutures = new HashMap<>();
    private LinkedBlockingDeque<String> pendingMessageIds;

    private String editMessageId;
    private ChatMessageActionMode actionMode;

    private Dialog dialog;
    /**
     * One permit with fair ordering, so loads run one at a time, first come first served.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    private Unbinder unbinder;
    private HashMap<String, ReplyContent> replyContents;
    private ChatRoomThumbnailUpdater thumbnailUpdater;

    @BindView(R.id.info_panel_content_image)
    ElvavoImageView mInfoPanelContentImage;

    @BindView(R.id.rightDrawable)
    FrameLayout mEditBgPanel;

    private WindowCallbackDelegate windowCallbackDelegate;

    private WeakReference<ChatRoomBubble> firstBubbleRef;

    protected Map<String, String> attributes = null;

    /**
     * Prefers roomId, then the room's own id. With neither set, the key is the class name plus
     * "null", so every such fragment gets the same key.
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

    public void sendYoutubeItem(final YoutubeItem youtubeItem){
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.prepareChatRoom(roomId);
        if (chatRoom != null && youtubeItem != null) {
            // youtube message
            HashMap<String, String> youtubeMap = new HashMap<String, String>();
            youtubeMap.put("videoId", youtubeItem.getYoutubeID());
            youtubeMap.put("videoName", youtubeItem.getTitle());
            // Message attributes are strings, so numbers are joined to "" first.
            youtubeMap.put("duration", "" + youtubeItem.getDurationSec());
            youtubeMap.put("thumbnail", youtubeItem.getThumbnailURL());
            youtubeMap.put("viewCount", "" + youtubeItem.getNumOfViews());

            // A send failure is only logged.
            try {
                sendMessage(IM800Message.MessageContentType.youtube, youtubeMap);
            } catch (Exception e) {
                Log.error(logTag, "ERROR Creating ChatRoom");
            }
        }
    }

    public void sendZalnomexMessage(int width, int height, String link, String caption) {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            // Prepares the room before the chatRoom check. Nothing is sent when the fragment is
            // detached or the link is empty.
            mainActivity.prepareChatRoom(roomId);
            if (chatRoom != null && !TextUtils.isEmpty(link)) {
                // zalnomex message
                HashMap<String, String> zalnomexMap = new HashMap<>();

                try {
                    sendMessage(IM800Message.MessageContentType.zalnomex, zalnomexMap);
                } catch (Exception e) {
                    Log.debug(logTag, "ERROR Creating ChatRoom", e);
                }
            }
        }
    }

    private View getAttachButton() {
        final View rootView = getView();
        return rootView != null ? rootView.findViewById(R.id.chat_attach_button) : null;
    }

    private void confirmDeleteRoom() {
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity)getActivity() : null;
        if (mainActivity != null) {
            ElvavoDialogFactory.getInstance().createDeleteChatRoomDialog(mainActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is looked up again on click because the fragment may have been
                    // detached while the dialog was open.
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
                ((ElvavoMUC) chatRoom).leave(new ElvavoChatRoom$Callback() {
                    @Override
                    public void onSuccess() {
                        // The launcher shortcut is removed only after the leave succeeds.
                        new LauncherShortcutHelper(ChatRoomFragment.this).removeShortcut(ChatRoomFragment.this.chatRoom);
                    }

                    @Override
                    public void onFailure(ElvavoError error, String info) {
                        Log.error(logTag, "realDeleteRoom failed: " + info);
                    }
                });
            } else {
                Log.debug(logTag, "realDeleteRoom failed, no IElvavoConnect!");
            }
        } else {
            ElvavoChatRoom.removeChatRoom(jid);
        }

        // Runs right away for every type, without waiting for the leave callback.
        ApplicationClass.getInstance().refreshChatRoomList();
    }

    /**
     * The bottom margin of the list matches the keyline_48 panel height while the panel shows, so
     * the panel does not cover the last messages. The margin is 0 when hidden.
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

    private void showExpiredEditDialog() {
        ElvavoDialogFactory.getInstance().createAlertBuilder(getActivity(), getString(R.string.POPUP_WISPI),
                getString(R.string.CHATROOM_EXPIRED_EDIT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the user confirms, focus goes back to the input and the keyboard
                        // is forced open so typing can go on.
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
     * All-or-nothing: true only if every message found is outgoing and younger than
     * EDIT_MESSAGE_TIME_LIMIT. Ids that match no message are skipped. Returns false while editing,
     * for no ids, or when none match.
     */
    public boolean canEditMessages(String... messageIds) {
        boolean result = false;
        if (!isEditing) {
            ManagedObjectContext moc = new ManagedObjectContext();

            for (String messageId : messageIds) {
                DBChatMessageView chatMessageView = findMessageView(messageId);
                DBChatMessage chatMessage = null;

                // Uses the loaded message view when there is one and only falls back to a database
                // lookup by id.
                if (chatMessageView == null) {
                    chatMessage = ManagedObjectFactory$ChatMessage.findByMessageId(messageId, false, moc);
                } else {
                    chatMessage = chatMessageView.getChatMessage();
                }

                if (chatMessage != null) {
                    // A missing timestamp reads as -1, so the age is about the current epoch
                    // millis and the message counts as too old.
                    long timestamp = chatMessage.getTimestamp(-1L);
                    // For example, ids [a, b] where a is outgoing and one second old and b is
                    // incoming: the loop stops at b and returns false.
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

    @Override
    public void confirmDelete(final DeleteDialogClickListener listener, final String... messageIds) {
        // Decides which options the dialog offers when it opens.
        final boolean canEdit = canEditMessages(messageIds);
        Dialog dialog = ElvavoDialogFactory.getInstance().createDeleteMessagesDialog(getContext(), messageIds.length, canEdit, chatRoom, new DeleteDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean deleteForAll) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Checked again on click because the time limit can pass while the dialog
                        // is open. In that case delete-for-all shows the expiry dialog instead.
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

                // The caller's listener gets every button press, not only the positive one.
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

    @Override
    public boolean shouldDisplayOptionsMenu() {
        return super.shouldDisplayOptionsMenu() || (pendingFragment != null && pendingFragment.isAdded());
    }

    /**
     * Wraps the activity's current window callback. Pair each call with restoreWindowCallback. A
     * second install before a restore would wrap the delegate itself.
     */
    private void installWindowCallback() {
        Window window = getActivity().getWindow();
        windowCallbackDelegate = new WindowCallbackDelegate(window.getCallback(), this);
        window.setCallback(windowCallbackDelegate);
    }

    /**
     * Needs installWindowCallback to have run first, since it reads windowCallbackDelegate.
     */
    private void restoreWindowCallback() {
        Window.Callback callback = windowCallbackDelegate.getOriginalCallback();
        if (callback != null) {
            getActivity().getWindow().setCallback(callback);
        }
    }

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
     * Forwards one message's download events to the audio bubble registered for that id.
     */
    private class AudioDownloadListener implements ProgressListener {
        private final String messageId;

        public AudioDownloadListener(String messageId){
            this.messageId = messageId;
        }

        @Override
        public void onStart(String remoteId, long totalLength) {
            Log.info(logTag, "Start download Audio Msg " + this.messageId);
            sendLoadMessage(null, isLoadingMore, true, canLoadMore);
        }

        @Override
        public void onProgress(long downloadedLength) {
            // The bubble's listener is looked up on every event rather than kept, so one
            // registered after the download starts still gets updates.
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
            // The local path is stored before the bubble is told, and the pending future and
            // listener are dropped afterwards.
            ElvavoMessage.updateLocalPath(messageId, localPath);
            ProgressListener listener = ChatRoomAudioBubble.getProgressListener(messageId);
            if(listener != null)
                listener.onSuccess(statusCode, responseString, localPath, responseHeaders);
            if(pendingFutures.containsKey(messageId)){
                pendingFutures.remove(messageId);
            }
            ChatRoomAudioBubble.removeProgressListener(messageId);
        }

        @Override
        public void onFailure(int statusCode, String responseString) {
            pendingRoomId = null;
            if(pendingFutures.containsKey(messageId)) {
                // A cancelled download counts as deliberate and shows no error toast.
                if(!pendingFutures.get(messageId).isCancelled()) {
                    // The toast is posted to the main thread because this callback is not
                    // guaranteed to run there.
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null)
                                Toast.makeText(getActivity(), R.string.DOWNLOAD_ERROR, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                pendingFutures.remove(messageId);
            }
            // Any failure drops every queued audio download, not only this one.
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

        @Override
        public void onError(Uri fileUri, PrepareFileShareTask$Error error) {
            Dialog dialog = null;
            // Any other error value shows no dialog.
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

        /**
         * Binds only once per mode. The close button is reset to null on teardown so the next mode
         * binds again.
         */
        private void bindCloseButton() {
            if (closeButton == null) {
                final View.OnClickListener listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The edit target and text are cleared before finishing, so the teardown
                        // below reads an empty input and sets hasText false.
                        editMessageId = null;
                        mEditText.setText("");
                        finishActionMode();
                    }
                };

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

        /**
         * Undoes what setup did: re-enables CallActionBar, restores the window callback and hides
         * the action toolbar. It also refreshes the list and hides the keyboard and share panel.
         */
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

        /**
         * True only when no edit mode is running and an edit message id is still set.
         */
        private boolean hasReplyTarget() {
            return !this.isActive() && !TextUtils.isEmpty(editMessageId);
        }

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

        /**
         * Posted to the main thread because the view is touched. It does nothing if the fragment
         * is no longer visible or its views are unbound.
         */
        private void updateImageVisibility(final boolean isVisible) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (ChatRoomFragment.this.isVisible() && mInfoPanelContentImage != null) {
                        mInfoPanelContentImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                        if (isVisible) {
                            // The URL is set only when the image is shown. Hiding just sets GONE.
                            mInfoPanelContentImage.setImageURI(imageUrl);
                            animateImageWidth();
                        }
                    }
                }
            });
        }

        /**
         * Grows the image width from 0 to reply_image_size over 100 ms. For example, a 40 px size
         * at fraction 0.5 gives 20 px.
         */
        private void animateImageWidth() {
            final int width = getResources().getDimensionPixelOffset(R.dimen.reply_image_size);

            final ValueAnimator animation = ValueAnimator.ofInt(0, width);
            Log.verbose(logTag, "setAnimation: original width = " + width);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    Log.verbose(logTag, "onAnimationUpdate: animFraction = " + animation.getAnimatedFraction());
                    // Stops the animation if the view was unbound while it ran.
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
     * Tracks a multi-selection. The maps are keyed by message id and filled as messages are
     * selected.
     */
    private class ChatMessageActionMode implements ActionMode.Callback {
        private View actionBarView;
        private ActionMode actionMode = null;

        private DBChatMessageView messageView = null;

        private ReplyContent replyContent = null;

        private LinkedBlockingDeque<String> selectedIds = null;

        private HashMap<String, List<ChatRoomUtil.ChatBubbleOption>> optionsById = null;
        private HashMap<String, DBChatMessageView> messageViewsById = null;
        private HashMap<String, ReplyContent> repliesById = null;

        /**
         * target may be null, in which case no message is preselected when the mode starts.
         */
        private ChatMessageActionMode(DBChatMessageView target, ReplyContent replyContent) {
            this.messageView = target;
            this.replyContent = replyContent;

            selectedIds = new LinkedBlockingDeque<>();
            optionsById = new HashMap<>();
            messageViewsById = new HashMap<>();
            repliesById = new HashMap<>();
        }

        private void bindCloseButton() {
            if (actionBarView == null) {
                final View.OnClickListener listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        clearSelection();
                        finishActionMode();
                    }
                };

                actionBarView = getActivity().findViewById(com.zalnomex.core.R.id.action_mode_close_button);
                if (actionBarView != null) {
                    actionBarView.setOnClickListener(listener);
                }
            }
        }

        @Override
        public boolean a(ActionMode actionMode, Menu menu) {
            // Kept so the mode can later be finished and checked as active.
            this.actionMode = actionMode;

            if (messageView != null) {
                selectMessage(messageView, replyContent, false);
            }

            // The window callback is installed on start and must be restored when the mode ends.
            installWindowCallback();

            CallActionBar.setEnabled(false);
            setMainToolbarVisible(true);
            return true;

        }
    }
}
