package com.elvavo.elvavo.im.fragment.chatRoom;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.improve.LoadObjectType;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.notification.ElvavoNotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.asset.AssetPlayer;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.widget.extended.InterceptFrameLayout;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;
import com.elvavo.utils.UserProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ElvavoRateTable;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener, IElvavoPresenceListener,
        IChatRoomListener, ChatRoomBubble.MessageItemContextualCallback, ExEditText.OnRightDrawableClickListener,
        EmoticonInputController.Listener, SharePanelOnItemClickListener, IElvavoPath,
        FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter, ShareMediaController.Callback {

    /**
     * updateMessageAdapter gives each type its own list and scroll behaviour. Types without a case
     * there replace the list without scrolling.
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
        SCROLL_TO,
        ;
    }

    static final String logTag = ChatRoomFragment.class.getSimpleName();

    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
    private static String pendingRoomId = null;
    private static int firstLoadMsgCount = -1;
    private static int lastScrollIndex = -1;

    private InputBar inputBar;

    List<UserInfo> participants;

    boolean chatStarted;

    ElvavoChatMember chatMember;

    ElvavoChatRoom chatRoom;

    private View activeLayer;

    private boolean forceScrollOnLoad;

    private boolean roomLoaded;

    private String roomId;

    private ChatRoomSituationManager situationManager;

    private InputMethodManager inputMethodManager;

    private ExecutorService loadExecutor;

    private String smsPhoneNumber;

    private ChatRoomThumbnailUpdater thumbnailUpdater;

    private int loadMoreCount;

    private boolean isEditing;

    private boolean canSendMessage;

    private AssetPlayer assetPlayer;

    private BroadcastReceiver chatEventReceiver;

    private BroadcastReceiver presenceReceiver;

    private BroadcastReceiver profileUpdateReceiver;

    private Bundle savedState;

    private ElvavoProgressDialog progressDialog;

    private Fragment pendingFragment;

    private boolean isOverlaid;

    private ReplyMessage replyMessage;

    private String editMessageId;

    private boolean pendingRefresh;

    private EditMessageActionMode editActionMode;

    private Unbinder unbinder;

    private EmoticonInputController emoticonController;

    @BindView(com.welvetra.wispiapp.R.id.countMsg)
    TextView mCountMsg;

    @BindView(com.welvetra.wispiapp.R.id.dynamic_layer)
    FrameLayout mDynamicLayer;

    @BindView(com.welvetra.wispiapp.R.id.edit_bg_panel)
    FrameLayout mEditBgPanel;

    @BindView(com.welvetra.wispiapp.R.id.ptvInputSMS)
    ExEditText mEditText;

    @BindView(com.welvetra.wispiapp.R.id.content_view)
    InterceptFrameLayout mInterceptFrameLayout;

    @BindView(com.welvetra.wispiapp.R.id.listView)
    LoadMoreTopListView mListView;

    @BindView(com.welvetra.wispiapp.R.id.ptvSMSBalance)
    TextView mRealTimeSmsCost;

    @BindView(com.welvetra.wispiapp.R.id.ptvSMSLocalBalance)
    TextView mRealTimeSmsCostLocal;

    private DBChatMessageView messageView;

    private View contentView;

    private ChatRoomAdapter chatAdapter;

    private boolean isLoadingMore;

    private boolean canLoadMore;

    private AlertDialog alertDialog;

    protected Map<String, String> attributes = null;

    protected String initialText = null;

    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();

    // Single permit with fair ordering.
    private Semaphore loadSemaphore = new Semaphore(1, true);

    /**
     * volatile makes a reassigned list visible across threads; it does not guard the list's
     * contents.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<>();

    private long anchorTime = -1L;
    private int anchorIndex = 0;

    private boolean isDynamicLayerShown = false;

    private boolean forceSendEnabled = false;

    Handler uiHandler = new MyHandler(this);

    @Override
    public void onParticipantClick(DBChatParticipantView view) {
        ElvavoChatType type = chatRoom.getData().getType();
        // System-type and read-only rooms get no contextual menu.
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
                        // The order arrays map each action to the index of the tapped item. An
                        // index matching no entry does nothing.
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

    private boolean isKeyboardVisible() {
        boolean keyboardVisible = false;
        // Returns false until the layout reports a nonzero old height.
        if (mListView != null && mEditBgPanel != null && mInterceptFrameLayout.getOldHeight() != 0) {
            Rect bounds = new Rect();
            mInterceptFrameLayout.getWindowVisibleDisplayFrame(bounds);
            // A large gap between the root view and the visible frame means the soft keyboard is shown.
            int heightDiff = mInterceptFrameLayout.getRootView().getHeight() - (bounds.bottom - bounds.top);
            // Compares in pixels. For example, a root of 1920 with a visible frame of 1100 gives
            // 820, which counts as shown.
            keyboardVisible = heightDiff > 250;
        }
        return keyboardVisible;
    }

    /**
     * visible is unboxed, so passing null throws NullPointerException.
     */
    public void setSoftInputVisible(Boolean visible) {
        if(mEditText != null && inputMethodManager != null) {
        	if(visible) {
				// Only toggles when the keyboard is hidden, because toggling an open keyboard
				// would close it instead.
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

    private void autoPlayMessage(DBChatMessageView messageView) {
        switch (messageView.getMessage().getContentType()) {
            case voice_sticker:
            	// No auto play while a call is in progress
            	if(CallUtils.hasActiveCall()) {
            		Log.info(logTag, "Currently have native/voip call, will not auto play message");
            		break;
            	}
                EmbeddedResource emb = messageView.getEmbeddedResource();
                // An early return here skips playback entirely, unlike the call check above, which
                // only breaks.
                if (emb == null) {
                    Log.wtf(logTag, "How come it is possible! Animation message with no embeddedResource!");
                    return;
                }
                String url = emb.resourceId;
                openAsset(AssetUtils.AssetType.VoiceSticker, url);
                break;
            case animation:
                // Animations do not start while another asset is still playing.
                if(assetPlayer == null || !assetPlayer.isPlaying()) {
                	uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The fragment may have detached by the time the posted task runs.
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
                // The tutorial shows at most once. The flag is set inside the posted task only if
                // the fragment is still added, and only when firstTimeEphemeral is true (it
                // defaults to true).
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
        // Logged even for an empty address; a profile request is made only for a non-empty one.
        Log.info(logTag, "Got a message without user profile, query its profile! Jid = " + addr);
        if(!TextUtils.isEmpty(addr)) {
            UserProfileManager.getInstance().requestProfile(addr);
        }
    }

    @Override
    public void openAsset(final AssetUtils.AssetType type, final String url) {
        playAsset(type, url, null);
    }

    @Override
    public void playAsset(final AssetUtils.AssetType type, final String url, AudioPlayerEventListener listener) {
        // Any shown overlay is hidden before a new asset plays.
        if(isDynamicLayerShown) {
            hideOverlayLayers(activeLayer == mDynamicLayer);
        }

        // The player is created lazily and then reused for every later asset.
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
     * textMessage must not be null, because it is trimmed unconditionally.
     */
    private void sendTextMessage(final String textMessage, final ElvavoChatRoom room) {
        Log.info(logTag, "Start to send text message.");
        boolean isEmptyMessage = TextUtils.isEmpty(textMessage.trim());

        // For inline editing message.
        if (isEditingMessage()) {
            // Legality is read before editMessageId is cleared. The input leaves edit mode whether
            // or not the edit is allowed, and an expired edit sends nothing.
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

    private boolean isEditingMessage() {
        // Both a pending id and the input bar's edit mode are required.
        return !TextUtils.isEmpty(editMessageId) && inputBar != null && inputBar.isEditMode();
    }

    private void sendFileMessage(File file) {
        Log.info(logTag, "Start to send file message");
        String fileSharingBackwardCompatibilityMessage = ApplicationClass.getInstance()
                .getString(com.welvetra.wispiapp.R.string.file_sharing_backward_compatibility_message);
        // The typed null casts select the intended sendFile overload.
        chatRoom.sendFile(file, (Bitmap) null, (ProgressListener) null, fileSharingBackwardCompatibilityMessage,
                (Double) null, (Double) null, (String) null, getReplyRecordId());
    }

    /**
     * Only LOAD_MORE advances loadMoreCount.
     */
    private void updateLoadCounter(LoadMsgsType type) {
        switch (type) {
            case LOAD_MORE:
                loadMoreCount++;
                break;
            default:
                break;
        }
    }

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
                // allLoaded is always true at this point, so the list is marked complete exactly
                // when canLoadMore is false.
                mListView.setAllIsLoaded(canLoadMore ? false : allLoaded);
                // The offset is evaluated before setMessagesAndScroll replaces the adapter
                // contents, so it uses the old count. With 20 rows shown, 50 loaded and row 2
                // first visible, it jumps to 50 - 20 + 2 = 32, which keeps the same message at the
                // top.
                setMessagesAndScroll(messages, messages != null
                        ? messages.size() - chatAdapter.getMessageCount() + mListView.getFirstVisiblePosition() : -1);
                break;
            case FIRST_LOAD:
                {
                    // Read before setMessages, so it reflects whether the list was empty before
                    // this load.
                    boolean wasEmpty = chatAdapter.getMessageCount() == 0;
                    if (loadFinished) {
                        mListView.setFooterViewVisible(false);
                        mListView.setAllIsLoaded(canLoadMore ? false : allLoaded);
                        int unreadPosition = ChatRoomUtil.findFirstUnreadPosition(messages);
                        int visibleCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
                        // Captured before the adapter is replaced, so its index in the new list
                        // can be looked up below.
                        MessageHolder firstVisible = chatAdapter.getMessageHolder(mListView.getFirstVisiblePosition());
                        chatAdapter.setMessages(messages);
                        chatAdapter.refreshDisplay();
                        chatAdapter.setUnreadIndex(unreadPosition);
                        restoreSelectionState();
                        updateAdapterActiveState();
                        // An unread position takes priority over keeping the previous scroll
                        // position. An empty list jumps straight to it; a populated one scrolls.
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
                        // The view only moves when the previously first-visible message has been
                        // pushed past the old visible window.
                        if (newIndex != -1 && newIndex > mListView.getFirstVisiblePosition() + visibleCount) {
                            mListView.jumpToPosition(newIndex);
                        }
                        break;
                    }
                    // This is a partial first load. The footer stays visible and the unread index
                    // is 0. The view jumps to position 1 only on the first fill or when
                    // forceScrollOnLoad is set, and the flag is cleared so it applies once.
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
            case OUTGOING:
                forwardSelectedMessages();
                resetInputState();
                // Falls through to UPDATE_MESSAGE after clearing selection and input, so outgoing
                // sends always scroll to the end.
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
                    int lastPosition = getLastPosition(messages);
                    chatAdapter.setMessages(messages);
                    chatAdapter.refreshDisplay();
                    updateAdapterActiveState();
                    // This check runs after setMessages, so it compares against the updated count.
                    if (mListView.getLastVisiblePosition() >= chatAdapter.getMessageCount() - 2) {
                        mListView.scrollToPosition(lastPosition);
                    }
                    break;
                }
            // Only the active state is refreshed; the message list is left as it is.
            case UI_REFRESH:
                updateAdapterActiveState();
                break;
            // ACTION_UPDATE, REMOVE_MSG, USER_PROFILE_CHANGED and any other type replace the list
            // without scrolling.
            default:
                chatAdapter.setMessages(messages);
                chatAdapter.refreshDisplay();
                updateAdapterActiveState();
                break;
        }
    }

    private void updateAdapterActiveState() {
        if (chatAdapter != null) {
            // Active only while the chat room is showing and not overlaid; otherwise playback is
            // paused too.
            if (FragmentInfo.NEW_CHAT_ROOM.isShowing() && !isOverlaid) {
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
     * Returns one past the message count. For example, 10 messages give 11, and a null list gives
     * 1.
     */
    private int getLastPosition(List<MessageHolder> list) {
        return list == null ? 1 : list.size() + 1;
    }

    /**
     * A negative position skips scrolling, but finishLoadMore still runs so the load-more state is
     * always closed.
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
        // Posted to the list's queue, so the jump runs after the new data has been applied.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                ChatRoomFragment.this.mListView.jumpToPosition(position);
            }
        });
    }

    private void updateEmptyViewForNativeRoom(boolean isEmpty) {
        // The empty view is toggled only for NATIVE rooms.
        if (chatRoom.getRoomType() == IM800Room.RoomType.NATIVE) {
            setEmptyViewVisible(isEmpty);
        }
    }

    // Drops messages whose media or file data is not ready to be shown.
    private List<MessageHolder> filterDisplayableMessages(List<MessageHolder> list) {
        // Works on a copy, so the caller's list is never modified.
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
            // File is a different content type from image and video, so at most one remove() runs
            // per holder. A second remove() on the same element would throw IllegalStateException.
            if (type == IM800Message.MessageContentType.file
                    && (view.getFileData() == null || message.getAttachmentUrl() != null && holder.fileInfo == null)) {
                iterator.remove();
            }
        }
        return result;
    }

    private void markMessagesAsRead() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFinishing() && !isEditing) {
            Fragment fragment = activity.getCurrentFragment();
            // Marking as read happens only when this fragment is the one on screen, the activity
            // is not finishing, and no edit is in progress.
            if (fragment != null && equals(fragment)) {
                Log.info(logTag, "Mark all messages as read...");
                // The database work runs off the calling thread. chatRoom is re-checked there
                // because it can be cleared before the task runs.
                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (ChatRoomFragment.this.chatRoom != null) {
                            ChatRoomFragment.this.chatRoom.markAllMessagesRead();
                            ChatRoomFragment.this.chatRoom.clearUnreadCount();
                            ElvavoChatRoom.markRoomAsRead(ChatRoomFragment.this.roomId);
                            LoadObjectsPublisher.getInstance().notifyChanged(LoadObjectType.CHAT_ROOM);
                            ElvavoNotificationManager.getInstance().cancel(NotificationType.MESSAGE);
                        }
                    }
                });
            } else {
                Log.error(logTag, "Wrong focused Fragment for marking messages as read!");
            }
        }
    }

    private void updateSmsCost() {
        Phonenumber.PhoneNumber number;
        if (smsPhoneNumber != null) {
            number = PhoneUtil.parsePhoneNumber(smsPhoneNumber);
        } else {
            number = null;
        }
        // Nothing is updated, including canSendMessage, when the number is missing or cannot be
        // parsed.
        if (number != null) {
            String region = PhoneNumberUtil.getInstance().d(number);
            String text = mEditText.getText().toString();
            // Empty text is costed as one segment. For example, 2 segments at a rate of 0.05 give
            // 0.10.
            float segments = !text.isEmpty() ? ManagedObjectFactory$ElvavoRateTable.countSmsSegments(region, text) : 1.0F;
            float rate = RateTableManager.getChargingRates(smsPhoneNumber, RateTableManager.ChargingRateType.SMS)[0];
            float cost;
            // A rate of zero or below is shown as FREE.
            if (rate > 0.0F) {
                cost = segments * rate;
            } else {
                cost = 0.0F;
            }
            if (cost > 0.0F) {
                String[] costTexts = RateTableManager.formatCost(cost);
                // Letters are stripped from the first formatted cost. The local line is filled
                // only when formatCost returns at least two entries.
                mRealTimeSmsCost.setText(formatBalance(costTexts[0].replaceAll("[a-zA-Z]+", "")));
                mRealTimeSmsCostLocal.setText(costTexts.length >= 2
                        ? formatBalance(RateTableManager.formatLocalCost(costTexts[1])) : "");
            } else {
                mRealTimeSmsCost.setText(getResources().getString(com.welvetra.wispiapp.R.string.FREE));
                mRealTimeSmsCostLocal.setText("");
            }
            // Recounted with the actual text. A count of 0 leaves the previous counter text
            // unchanged.
            int segmentCount = ManagedObjectFactory$ElvavoRateTable.countSmsSegments(region, text);
            if (segmentCount > 0) {
                mCountMsg.setText(String.format(getString(com.welvetra.wispiapp.R.string.SMS_COUNTER),
                        Integer.valueOf(segmentCount)).toLowerCase());
            }
            // Sending is allowed only when the current balance covers the computed cost.
            canSendMessage = ElvavoDatabase$User.getBalanceInfo().getCurrentBalance() >= cost;
        }
    }

}
