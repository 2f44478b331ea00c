package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.Unbinder;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.camera.video.VideoShareService;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAudioBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ReplyContent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.mediagallery.SharedMediaActivity;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardCancelListener;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.PlaybackUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.asset.AssetPlayer;
import com.elvavo.elvavo.utils.audio.AudioUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener, IElvavoPresenceListener, IChatRoomListener,
        ChatRoomBubble.MessageItemContextualCallback, ExEditText.OnRightDrawableClickListener, EmoticonInputController.Listener,
        SharePanelOnItemClickListener, IElvavoPath, FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor, WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter, ShareMediaController.Callback {

    final static String logTag = ChatRoomFragment.class.getSimpleName();

    /**
     * Static, so these are shared by every instance of the fragment. Keyed by message id: a
     * repeated request for the same id resumes the existing task instead of building a new popup.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();
    // Runs audio downloads one after another
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    // Ids of audio messages waiting for their download to start
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
    // Id of the audio message whose download is running
    private static String pendingRoomId = null;
    private static int firstLoadMsgCount = -1;
    private static int lastScrollIndex = -1;
    ElvavoChatMember chatMember;
    ElvavoChatRoom chatRoom;
    private boolean isEphemeralMode;
    private String roomId;
    private boolean consumeTouch;
    private String hasPendingAction;
    private String draftText;
    private ChatMessageActionMode actionMode;
    private LinkedBlockingDeque<String> pendingMessageIds;
    private HashMap<String, ReplyContent> replyContents;
    private WeakReference<ChatRoomBubble> firstBubbleRef;
    private WeakReference<ChatRoomBubble> contextBubbleRef;
    private long lastTimestamp;

    private AssetPlayer assetPlayer;
    private ProfileListener profileListener;
    private BroadcastReceiver broadcastReceiver1;
    private BroadcastReceiver presenceReceiver;
    private BroadcastReceiver broadcastReceiver3;
    private Fragment pendingFragment;
    private boolean stateFlag;

    private ReplyMessage replyMessage;


    private Unbinder unbinder;
    private EmoticonInputController emoticonController;
    private Dialog dialog;
    @BindView(R.id.info_panel)
    LinearLayout mInfoPanel;
    @BindView(R.id.info_panel_content_image)
    ElvavoImageView mInfoPanelContentImage;
    @BindView(R.id.info_panel_content_sub_title)
    TextView mInfoPanelContentSubTitle;
    @BindView(R.id.info_panel_content_title)
    TextView mInfoPanelContentTitle;
    @BindView(R.id.info_panel_content_type)
    ImageView mInfoPanelContentType;
    private DBChatMessageView messageView;
    private ProgressListener progressListener;
    private ChatRoomAdapter chatAdapter;
    private LoadMsgsType loadType;
    private boolean isLoadingMore;
    private ElvavoPresenceStorage presenceStorage;
    protected Map<String, String> extraMap = null;
    protected String extraText = null;
    // Ids of audio messages to play in order
    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
    private Map<String, Future> pendingFutures = new HashMap<>();
    /**
     * One fair permit: at most one holder at a time, granted in request order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    private boolean hasLoaded = false;
    private String senderPrefix = "";
    Handler uiHandler = new MyHandler(this);

    /**
     * Snapshot of the message being replied to, kept as plain strings.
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

    @Override
    public void replyToMessage(ReplyContent replyContent) {
        closeReplyFragment();
        final ReplyContent reply = replyContent;
        DBChatMessageView chatMessageView = reply.chatMessageView;
        // Forwarded content gets its title formatted by the forward info.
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
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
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
     * Navigates back only while pendingFragment is both visible and resumed. Otherwise the
     * reference is kept.
     */
    private void closeReplyFragment() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && pendingFragment != null && pendingFragment.isVisible() && pendingFragment.isResumed()) {
            activity.getNavigationManager().returnTo(FragmentInfo.CHAT_ROOM, roomId);
            pendingFragment = null;
        }
    }

    private void setReplyMessage(String contentTitle, String mediaUrl, DBChatMessage message, String userName) {
        // Its recordId is what getReplyRecordId returns until the next reply replaces it.
        replyMessage = new ReplyMessage(message.getMessageId(), contentTitle, mediaUrl, message.getRecordId(), userName);
        showReplyPanel(replyMessage);
    }

    private void showReplyPanel(ReplyMessage replyMessage) {
        setInfoPanelVisible(true);
        final String replyUrl = replyMessage.imageUri;
        // With no image URL the image view is hidden. Otherwise it is loaded asynchronously.
        if (!TextUtils.isEmpty(replyUrl)) {
            ImageManager.getInstance().load(replyUrl,
                    new ReplyImageDownloadListener(replyUrl));
        } else {
            mInfoPanelContentImage.setVisibility(View.GONE);
        }
        mInfoPanelContentType.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chat_room_reply));
        mInfoPanelContentTitle.setText(replyMessage.senderName);
        mInfoPanelContentSubTitle.setText(ElvavoStringUtils.escapeSpecialChars(replyMessage.content));
    }

    private String getReplyRecordId() {
        return replyMessage != null ? replyMessage.recordId : null;
    }

    private void setInfoPanelVisible(boolean visible) {
        // The soft input is toggled only when the panel is shown. Hiding the panel leaves the
        // keyboard as it is.
        if (visible) {
            toggleSoftInput2(true);
        }

        mInfoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        mInfoPanelContentTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        mInfoPanelContentSubTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void forwardMessages(ElvavoMessage[] messages, boolean isForwardList) {

        // The forward screen is opened through MainActivity's navigation manager, so any other
        // host aborts here.
        if (!(getActivity() instanceof MainActivity)) {
            Log.error(logTag, "MainActivity is null!!");
            return;
        }
        final ForwardContentWrapper.Builder forwardContentbuilder = new ForwardContentWrapper.Builder();
        if (isForwardList) {
            // Copies are taken now, so later changes to the action mode's selection do not affect
            // what a cancelled forward restores. actionMode must be non-null whenever
            // isForwardList is true.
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
                    contentToCopy = ElvavoStringUtils.escapeSpecialChars(contentToCopy);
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

    @Override
    public void resendMessage(final ElvavoMessage elvavoMessage, boolean resend) {

        final Activity activity = getActivity();

        if (elvavoMessage == null || activity == null) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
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
            // The message state is cleared before the file check, so it is cleared even when the
            // file is missing.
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

    @Override
    public void previewMessage(ElvavoMessage elvavoMessage) {
        if (elvavoMessage == null) {
            return;
        }
        // Cancels any video share job running for this message id.
        VideoShareService.cancel(elvavoMessage.getMessageId());
    }

    @Override
    public void copyText(String recordId) {
        // Opens shared media only while the fragment is visible.
        if (isVisible()) {
            SharedMediaActivity.start(getContext(), ElvavoChatType.NATIVE, Lists.newArrayList(new String[]{roomId}), hasPendingAction, recordId);
        }
    }

    @Override
    public void shareUrl(String text, String url) {
        draftText = url;
        PlaybackUtils.startPlayback(this, text, 211);
    }

    @Override
    public void saveBytes(final DBChatMessageView chatMessageView, final byte[] data) {
        // The first-time flag is only ever moved to false here.
        if (PrefStore.getBoolean("firstTimeEphemeral", true)) {
            PrefStore.putBoolean("firstTimeEphemeral", false);
        }
        final String messageId = chatMessageView.getMessage().getMessageId();
        if (ephemeralTasks.containsKey(messageId)) {
            ShowEphemeralTask task = ephemeralTasks.get(messageId);
            if (task != null) {
                // consumeTouch stays true until handleTouchEvent sees ACTION_UP or ACTION_CANCEL.
                // That handler also pauses every ephemeral task.
                consumeTouch = true;
                task.resume();
            }
        } else {
            consumeTouch = true;

            // data must be non-null here, and getActivity() must be non-null below.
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

    @Override
    public boolean isAvailable(String recordId) {
        return recordId != null
                && (TextUtils.equals(pendingRoomId, recordId) || pendingQueue.contains(recordId));
    }

    @Override
    public boolean isDownloading(String recordId) {
        return recordId != null
                && audioQueue.peek() != null
                && TextUtils.equals(recordId, audioQueue.peek());
    }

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
        // Each pass either stops or removes the head, so the loop ends with the queue empty or
        // with a head the adapter could scroll to. That head stays queued.
        do {
            nextMessageId = audioQueue.peek();

            if (nextMessageId == null) {
                break;
            }

            if (chatAdapter.scrollToMessage(nextMessageId)) {
                break;
            } else {
                removeQueuedMessage(nextMessageId);
            }
        } while (true);
    }

    /**
     * Removes only the first match and reports whether one was found.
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
     * Rebuilds the playback order from scratch. The target comes first only when includeTarget is
     * set. It is followed by every later audio message in holder order, each at most once.
     */
    private void resetAudioQueue(DBChatMessageView audioMessageView, boolean includeTarget) {
        audioQueue.clear();
        if (includeTarget) {
            audioQueue.add(audioMessageView.getMessage().getMessageId());
        }
        queueAudioAfter(audioMessageView.getMessage().getTimestamp());
    }

    private void queueAudioAfter(long targetTimestamp) {
        for (MessageHolder holder : getMessageHolders()) {
            DBChatMessage msg = holder.messageView.getMessage();
            String nextMessageId = msg.getMessageId();
            long nextTimestamp = msg.getTimestamp();

            // The comparison is strict, so audio sent at the same timestamp as the target is never
            // queued after it. For example, with a target at 100 and audio at 100, 150 and 200,
            // only 150 and 200 are appended.
            if (targetTimestamp < nextTimestamp && msg.getContentType() == IM800Message.MessageContentType.audio && !audioQueue.contains(nextMessageId)) {
                audioQueue.add(nextMessageId);
            }
        }
    }

    @Override
    public void onSaveMediaRequested(ChatRoomBubble bubble) {
        // The bubble is held only weakly while the permission request is pending, so it may be
        // gone when the result arrives.
        firstBubbleRef = new WeakReference<>(bubble);
        ((MainActivity) getActivity()).requestPermission(PermissionRequestAction.WriteExternal, 109);
    }

    @Override
    public void onOpenMediaRequested(ChatRoomBubble bubble) {
        contextBubbleRef = new WeakReference<>(bubble);
        ((MainActivity) getActivity()).requestPermission(PermissionRequestAction.WriteExternal, 110);
    }

    @Override
    public void queueFollowingAudio(DBChatMessageView chatMessageView) {
        resetAudioQueue(chatMessageView, false);
    }

    // The download starts once the storage permission is granted
    private void requestAudioDownload(DBChatMessageView messageView, ProgressListener progressListener) {
        // These fields carry the request across the permission round trip. A second request before
        // the result overwrites the first.
        this.messageView = messageView;
        this.progressListener = progressListener;
        ((MainActivity) getActivity()).requestPermission(PermissionRequestAction.WriteExternal, 108);
    }

    /**
     * Works on the view and listener last stored by requestAudioDownload. A newer request made
     * before this runs replaces them. Only incoming messages get the "incoming_" file prefix.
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
                // Queued before submission, so isAvailable is true for this id as soon as the
                // request is made.
                pendingQueue.add(messageId);
                final String downloadUrl = url;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The id leaves the waiting queue and becomes the running id here, so
                        // isAvailable reports it in either state.
                        pendingQueue.remove(messageId);
                        pendingRoomId = messageId;
                        try {
                            // A stored future for this id blocks a second download of the same
                            // message.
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
     * Only finger-up and cancel are handled. All ephemeral tasks pause together, not just the one
     * that was resumed.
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
     * Refuses while another call is in progress. A Facebook member with a known social contact is
     * called with its social id, and every other member with none.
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
     * The room is looked up, or created, on a background thread, then opened on the main thread.
     * chatMember is replaced by a copy typed FACEBOOK for social members and NATIVE otherwise.
     * Without a connection no room is made, and the wtf branch logs.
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
        ElvavoServiceExecutor.submit(new Runnable() {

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

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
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
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
