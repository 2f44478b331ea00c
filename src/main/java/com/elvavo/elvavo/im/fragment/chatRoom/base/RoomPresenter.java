/*
 * Connects one chat room's screen to its data: IRoomView draws the room, IChatRoomModel sends and
 * stores messages, RoomDataLoader pages the loaded messages, and RoomDecorator holds behaviour
 * that depends on the chat type. The lifecycle order matters: attachView sets up the loader, the
 * room subscription, the read-receipt stream and the asset preload; start loads the first page and
 * starts room events on the service executor; pause and resume detach and reattach the loader;
 * destroyView saves the draft and tears down subscriptions; destroy releases the loader and the
 * asset future. Message actions such as reply, edit, forward and delete keep their target messages
 * in actionMessages until a later send or confirm step takes them. Background work reaches the
 * view only through runOnUi, which feeds the uiTasks subject drained on the main thread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.base;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.connect.IContactSyncListener;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ChatRoomLeftEvent;
import com.elvavo.elvavo.events.room.MessageRemoveEvent;
import com.elvavo.elvavo.events.room.RoomClearedEvent;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.events.room.ShareLocationEvent;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.AudioController;
import com.elvavo.elvavo.im.fragment.chatRoom.actionmode.IActionModeView;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomITunesBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.holder.RoomStateHolder;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IUnreadMessagesInfoListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.RoomDataLoader;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.UnreadMessageInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;
import com.elvavo.elvavo.im.fragment.chatRoom.mediatask.PrepareMediaTask;
import com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator.RoomDecorator;
import com.elvavo.elvavo.im.ui.input.IInputAction;
import com.elvavo.elvavo.im.ui.input.IInputView;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.audio.AudioSyncRecorderAcc;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$ElvavoRateTable;
import com.elvavo.elvavo.utils.ChatRoomUtil$ZalnomexMessageData;

/**
 * The constructor is package-private, so instances are created from inside this package; the view
 * is supplied later through attachView.
 */
public class RoomPresenter implements IRoomPresenter {

    /**
     * Set in attachView; most methods dereference it without a null check, so they rely on
     * attachView having run first.
     */
    IRoomView roomView;

    final String roomId;
    final IChatRoomModel chatRoomModel;
    /**
     * Reports loaded pages, insertions and updates back to this presenter once attach(this) has
     * been called in start or resume.
     */
    private final RoomDataLoader dataLoader = new RoomDataLoader();
    /**
     * Started on the calling thread in startAudioRecording but finished on the service executor in
     * stopAudioRecording and cancelAudioRecording.
     */
    private final AudioSyncRecorderAcc audioRecorder = new AudioSyncRecorderAcc();
    private final AudioController audioController = new AudioController();
    private final ElvavoChatType chatType;
    /**
     * The single route from background threads to the main thread; a PublishSubject delivers
     * nothing to a subscriber that arrives later, so runnables posted before subscribeUiTasks
     * subscribes are lost.
     */
    private final PublishSubject<Runnable> uiTasks = PublishSubject.create();
    /**
     * Kept in a field so unregisterContactSync can remove it at teardown if the sync never
     * finished.
     */
    IContactSyncListener contactSyncListener;
    /**
     * Consumed once by start and then set to null, so a later start does not jump to the same
     * message again.
     */
    private String targetMessageId;
    /**
     * Holds every Rx subscription made here; destroyView clears it, which disposes them all.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Filled by loadSharePanelAssets in attachView, returned by loadAssetPackages, and cancelled
     * and nulled in destroy.
     */
    private Future<LinkedHashMap<SharePanelType, List<IAssetPackage>>> assetFuture;
    /**
     * Recreated on each attachView because destroyView completes it, and a completed subject emits
     * nothing more.
     */
    private PublishSubject<Pair<Long, String>> readReceiptSubject;
    /**
     * Keyed by the action ids that addStateMessages dispatches on; each value is the message list
     * that action works on. Synchronized because the service executor (stopAudioRecording) and the
     * main thread both read and remove entries. Most consumers remove their entry, so each pending
     * action is used at most once.
     */
    private final Map<Integer, List<RoomStateMessage>> actionMessages = Collections.synchronizedMap(Maps.<Integer, List<RoomStateMessage>>newHashMap());
    /**
     * A single slot: asking for a permission on behalf of a second action replaces the first one;
     * reloadRoom runs it.
     */
    private Runnable pendingAction;
    /**
     * May be null until setMediaPlayer is called; pauseOtherPlayers checks for that.
     */
    private IMediaPlayer mediaPlayer;
    private final RoomDecorator roomDecorator = new RoomDecorator();

    /**
     * Copies the room id, chat type and optional target message from the state holder; nothing
     * starts until attachView and start.
     */
    RoomPresenter(final RoomStateHolder stateHolder, final IChatRoomModel chatRoomModel) {
        this.roomId = stateHolder.roomId;
        this.chatType = stateHolder.chatType;
        this.targetMessageId = stateHolder.targetMessageId;
        this.chatRoomModel = chatRoomModel;
    }

    @Override
    public void attachView(IRoomView view) {
        Log.info("onViewAttached...");
        roomView = view;
        // The unread listener only forwards the loader's unread state to the model, which then
        // emits the new count through observeUnreadCount.
        dataLoader.init(roomId, new IUnreadMessagesInfoListener() {

            @Override
            public void onUnreadInfoChanged(UnreadMessageInfo info) {
                chatRoomModel.setUnreadCount(info.unreadCount);
            }

            @Override
            public void onUnreadInfoLoading() {
                chatRoomModel.resetUnread();
            }

            @Override
            public void onUnreadMessageRead(String id) {
                chatRoomModel.addUnreadMessageId(id);
            }
        });
        dataLoader.prepare();
        // The decorator cannot be set up before the room object exists, so it is initialised
        // inside this callback and also receives uiTasks so it can post its own UI work.
        final Disposable disposable = chatRoomModel.loadRoom(roomId).subscribe((Consumer<ElvavoChatRoom>) room -> {
            Preconditions.checkNotNull(room);
            roomDecorator.initDecorator(roomView, room, chatType);
            roomDecorator.setUiExecutor2(uiTasks);
        });
        disposables.add(disposable);
        readReceiptSubject = PublishSubject.create();
        // Keep only the newest read position and report it at most once per second.
        disposables.add(readReceiptSubject.observeOn(Schedulers.computation()).distinctUntilChanged()
            .scan((pair, nextPair) -> {
                // Keeps whichever pair has the larger timestamp, with a tie going to the newer
                // pair. Example: (100,"a") followed by (90,"b") keeps (100,"a"), so an older read
                // position never moves the receipt backwards.
                if (pair.first <= nextPair.first) {
                    return nextPair;
                }
                return pair;
            }).throttleLatest(1L, TimeUnit.SECONDS, true)
            .subscribe((Consumer<Pair<Long, String>>) pair -> markMessageAsRead(pair.second),
                (Consumer<Throwable>) error -> Log.error("Error : " + error),
                () -> Log.error("Complete")
            ));
        // Starts loading share panel assets now, so the future already exists by the time
        // loadAssetPackages is asked for it.
        loadSharePanelAssets();
        PrefStore.setRoomOpenTime(roomId, System.currentTimeMillis());
    }

    /**
     * Every MessageRemoveEvent on the bus removes its message id from the loaded list on the main
     * thread; serialize is there because posts may come from several threads at once.
     */
    private void subscribeMessageRemoval() {
        final Disposable disposable = RxEventBus.getInstance()
            .ofType(MessageRemoveEvent.class)
            .serialize().observeOn(AndroidSchedulers.mainThread())
            .filter((Predicate<MessageRemoveEvent>) event -> disposables != null && !disposables.isDisposed())
            .subscribe(event -> dataLoader.removeMessages(Collections.singletonList(event.messageId)));
        disposables.add(disposable);
    }

    private void subscribeUiTasks() {
        // Serialized: runOnUi and the decorator post from any thread at once, and observeOn's
        // queue takes one producer at a time.
        final Disposable disposable = uiTasks.serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .filter((Predicate<Runnable>) runnable -> disposables != null && !disposables.isDisposed())
                .subscribe(runnable -> runnable.run());
        disposables.add(disposable);
    }

    /**
     * Drives the title counter; values are moved to the main thread before showUnreadCount touches
     * the view.
     */
    private void observeUnreadCount() {
        final Disposable disposable = chatRoomModel
            .observeUnreadCount()
            .observeOn(AndroidSchedulers.mainThread())
            .filter((Predicate<Integer>) integer -> disposables != null && !disposables.isDisposed())
            .subscribe(unreadCount -> showUnreadCount(unreadCount));
        disposables.add(disposable);
    }

    @Override
    public void start() {
        Log.info("onViewAttached");
        dataLoader.attach(this);
        dataLoader.start();
        dataLoader.loadNextPage();
        if (!TextUtils.isEmpty(targetMessageId)) {
            Log.info("Has a target message " + targetMessageId);
            // A local copy is taken before the field is cleared, so the jump uses the id even
            // though the field becomes null right after.
            final String targetMessageId = this.targetMessageId;
            dataLoader.jumpToMessage(targetMessageId);
            this.targetMessageId = null;
        }
        // Room events run on the service executor; startRoomEvents subscribes uiTasks first, so UI
        // work posted by its later steps is delivered.
        ElvavoServiceExecutor.submit(() -> startRoomEvents());
        observeUnreadCount();
    }

    @Override
    public void resume() {
        Log.info("onResume...");
        MainActivity.setCurrentChatRoomId(roomId);
        roomDecorator.onDestroy();
        final IInputView inputView = roomView.getInputView();
        if (inputView.hasActiveState()) {
            inputView.getActiveAction().activate();
        }
        dataLoader.attach(this);
    }

    @Override
    public void pause() {
        Log.info("onPause...");
        MainActivity.setCurrentChatRoomId((String) null);
        dataLoader.detach();
    }

    @Override
    public void destroyView() {
        Log.info("onViewDetached");
        saveDraft();
        dataLoader.stop();
        readReceiptSubject.onComplete();
        disposables.clear();
        roomDecorator.onStop2();
        ElvavoServiceExecutor.submit(() -> {
            cleanupMessageState();
            unregisterContactSync();
            releaseBubbles();
        });
    }

    @Override
    public void destroy() {
        dataLoader.destroy();
        cancelAssetLoading();
    }

    @Override
    public void onMessageSelected(final RoomStateMessage info) {
        roomDecorator.showAvailableSelectAction2(info);
    }

    @Override
    public void onMessageDeselected(final RoomStateMessage info) {
        roomDecorator.showAvailableMultiSelectAction2(info);
    }

    @Override
    public boolean isSelectionMode() {
        return roomView.isAtBottom();
    }

    @Override
    public void onMessageRead(int eventPosition, String lastMessageId, Long timeStamp) {
        final List<RoomStateMessage> currentList = dataLoader.getMessages();
        final Set<String> receivedIds = new HashSet<>();
        final long minCreationTime = chatRoomModel.getUnreadSince();
        if (eventPosition >= 0 && eventPosition < currentList.size()) {
            final int actualPosition = eventPosition;
            for (int i = actualPosition; i < currentList.size(); ++i) {
                final RoomStateMessage info = currentList.get(i);
                if (info.status == IM800Message.MessageStatus.INCOMING_UNREAD && info.date <= timeStamp && info.date >= minCreationTime) {
                    receivedIds.add(info.messageId);
                } else {
                    break;
                }
            }
            chatRoomModel.setUnreadInfo(receivedIds, timeStamp);
            readReceiptSubject.onNext(new Pair<>(timeStamp, lastMessageId));
            return;
        }
        Log.error("Wrong Adapter position for Message Read!");
    }

    /**
     * A count of zero or below clears the title rather than showing "0".
     */
    private void showUnreadCount(int count) {
        if (count > 0) {
            roomView.showTitle(formatUnreadCount(count));
        } else {
            roomView.showTitle(null);
        }
    }

    /**
     * Integer division truncates: 999 gives "999", 1000 gives "1K", 2500 gives "2K", and 12345
     * gives "12K".
     */
    private String formatUnreadCount(int count) {
        if (count <= 999) {
            return String.valueOf(count);
        } else {
            return String.valueOf((count / 1000)).concat("K");
        }
    }

    @Override
    public void onCloseClicked() {
        IActionModeView modeView = roomView.getActionModeView();
        if (modeView.isInActionMode()) {
            resetState();
            resetActiveInput();
            modeView.exitActionMode();
        } else {
            roomView.close();
        }
    }

    @Override
    public void onTitleClicked() {
        roomDecorator.onActionModeClick2();
    }

    @Override
    public void onSelectionChanged() {
        roomView.refreshSelection();
    }

    @Override
    public void onMessageAction(int actionId, List<RoomStateMessage> messages) {
        roomView.showMessageAction(actionId, messages);
    }

    @Override
    public void onMenuReset(Menu menu) {
        roomView.resetMenu(menu);
    }

    @Override
    public void onLongTyping(String text) {
        Log.info("onLongTypingText...");
        chatRoomModel.sendTypingState();
    }

    @Override
    public void onTextChanged2(String text) {
        if (ElvavoChatType.SMS == chatType) {
            saveDraft(text);
        }
    }

    @Override
    public void onTypingStateChanged(boolean isEmpty) {
        if (isEmpty) {
            roomView.showLoading();
        }
    }

    @Override
    public void sendText(String sendingText) {
        Log.info("onSendText...");

        boolean hasForward = removePendingForward();
        if (!hasPendingEdit() && TextUtils.isEmpty(StringUtil.trimNonBreakingSpaces(sendingText))) {
            if (hasForward) {
                resetActiveInput();
            }
            return;
        }
        if (editMessageText(sendingText)) {
            Log.info("onSendText for Edit");
            return;
        }
        resetActiveInput();
        chatRoomModel.sendTextMessage(sendingText, takeReplyMessageId());
    }

    /**
     * Consumes the edit entry (key 7), so the edit is applied only once; more than one stored
     * message throws IllegalArgumentException.
     */
    private boolean editMessageText(String sendingText) {
        final List<RoomStateMessage> editMessages = actionMessages.remove(7);
        if (editMessages == null || editMessages.isEmpty()) {
            return false;
        }
        Preconditions.checkArgument(editMessages.size() == 1);
        final String messageId = editMessages.get(0).messageId;
        resetActiveInput();
        chatRoomModel.sendChatMessage(messageId, sendingText);
        return true;
    }

    /**
     * Leaves action mode unless its mode is 1, clears the typed text, and puts the input back into
     * the decorator's base panel type.
     */
    private void resetActiveInput() {
        final IActionModeView actionModeView = roomView.getActionModeView();
        roomView.refreshView();
        if (actionModeView != null && actionModeView.getMode() != 1) {
            actionModeView.exitActionMode();
        }
        roomView.getInputView().getActiveAction().setInputText("");
        setInputMode(takeMessageCount());
    }

    @Override
    public void onSelectionChanged(int[] added, int[] removed) {
        roomView.updateSelection(added, removed);
    }

    @Override
    public void showPanel() {
        roomView.scrollToLatest();
    }

    @Override
    public void hidePanel() {
        roomView.hideKeyboard();
    }

    @Override
    public void startAudioRecording() {
        Log.info("onStartAudio...");
        pauseOtherPlayers();
        if (CallManager.getInstance().hasActiveCallSession()) {
            stopAudioPanel();
            return;
        }
        if (!roomView.hasPermission(PermissionRequestAction.RecordAudio)) {
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.RecordAudio});
            stopAudioPanel();
            return;
        }
        // A second press while already recording does not restart the recorder.
        if (!audioRecorder.isRecording()) {
            audioRecorder.startRecording();
            roomView.setScrollEnabled(true);
        }
    }

    private void pauseOtherPlayers() {
        if (mediaPlayer != null) {
            Log.info("pause wispi player on voice audio message recording");
            mediaPlayer.pause();
        }
        final AudioPlayer player = AudioPlayer.getInstance();
        if (player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Re-attaches the active input action so the recording UI is dropped, and turns scrolling back
     * off.
     */
    private void stopAudioPanel() {
        roomView.getInputView().getActiveAction().onAttached();
        roomView.setScrollEnabled(false);
    }

    /**
     * The recording is stopped and its file deleted on the service executor, and only while the
     * recorder reports that it is recording.
     */
    @Override
    public void cancelAudioRecording() {
        Log.info("onCancelAudio...");
        ElvavoServiceExecutor.submit(() -> {
            if (audioRecorder.isRecording()) {
                FileUtil.deleteFile(audioRecorder.finishAndGetFile());
            }
        });
        roomView.setScrollEnabled(false);
    }

    @Override
    public void stopAudioRecording() {
        Log.info("onStopAudio...");
        // Finishing the recorder happens on the service executor; the check is repeated there
        // because cancel may already have finished the recording.
        ElvavoServiceExecutor.submit(() -> {
            if (!audioRecorder.isRecording()) {
                Log.error("onStopAudio when Audio not Recording!");
                return;
            }
            Pair<File, Long> audioData = audioRecorder.finishAndGetFileAndDuration();
            final long duration = audioData.second;
            final File audioFile = audioData.first;
            // Filter too short records.
            if (audioFile == null || duration <= 1000) {
                FileUtil.deleteFile(audioFile);
                return;
            }
            // The pending forward is sent before the audio; the input reset is posted through
            // runOnUi because this code is not on the main thread.
            removePendingForward();
            runOnUi(() -> resetActiveInput());
            // Duration is passed in whole seconds, truncated: 1500 ms becomes 1 and 2999 ms
            // becomes 2.
            chatRoomModel.sendAudioMessage(audioFile, duration / 1000, takeReplyMessageId());
        });
        roomView.setScrollEnabled(false);
    }

    @Override
    public void cancelActiveState() {
        Log.info("onCancelActiveState...");
        actionMessages.clear();
        roomView.hideAttachPanel();
        setInputMode(takeMessageCount());
    }

    @Override
    public void setLoading2(boolean show) {
        roomView.setRefreshing(show);
    }

    @Override
    public void onSendMessage(SharePanelType type, String packageId, String assetId, int eventPlace) {
        Log.info("onShareAsset...");
        removePendingForward();
        runOnUi(() -> setInputMode(takeMessageCount()));
        chatRoomModel.sendMediaMessage(type.toString(), packageId, assetId, takeReplyMessageId());
    }

    @Override
    public void onEmoticonSelected(SharePanelType type, String fileId, String unicodeEmotion, int eventPlace) {
        Log.info("onShareEmoticon...");
        roomView.getInputView().getActiveAction().appendText(unicodeEmotion);
    }

    @Override
    public void onEmoticonDeleted(SharePanelType type, String fileId, String unicodeEmotion, int eventPlace) {
        roomView.getInputView().getActiveAction().clearText();
    }

    @Override
    public void onStoreClicked() {
        Log.info("onStoreItemClick...");
        roomView.hideLoading();
    }

    @Override
    public void onPlayAsset(SharePanelType type, String packageId, String assetId, int eventPlace) {

    }

    @Override
    public void sendMediaWithCaption(MediaObject mediaObject, String caption) {
        Log.info("sendPhotoObject...");
        runOnUi(() -> resetActiveInput());
        chatRoomModel.sendImageMessage(new File(mediaObject.getPath()), caption,
                mediaObject.getDisplayName(), takeReplyMessageId());
        Analytics.logEvent(EventCategories.Chat.Single.photoShare);
    }

    @Override
    public void sendMediaWithThumbnail(MediaObject mediaObject, Bitmap thumb) {
        Log.info("sendVideoObject...");
        runOnUi(() -> resetActiveInput());
        chatRoomModel.sendVideoMessage(new File(mediaObject.getPath()), thumb,
                mediaObject.getDisplayName(), takeReplyMessageId());
        Analytics.logEvent(EventCategories.Chat.Single.videoShare);
    }

    @Override
    public void sendFile(File mediaObject) {
        Log.info("sendEphemeral...");
        runOnUi(() -> resetActiveInput());
        chatRoomModel.sendEphemeralImage(mediaObject, () -> takeReplyMessageId());
    }

    @Override
    public void shareLocation(final ShareLocationEvent event) {
        Log.info("sendLocation...");
        final MessageElementFactory.GeoLocation.Venue venue = new MessageElementFactory.GeoLocation.Venue(
                event.getVenueId(), event.getVenueName(), event.getVenueAddress());

        resetActiveInput();
        chatRoomModel.sendLocation(new MessageElementFactory.GeoLocation(
                event.getLatitude(), event.getLongitude(), event.getAltitude(), event.getAddress(), event.getTitle(), venue),
                takeReplyMessageId());
        Analytics.logEvent(EventCategories.Chat.Single.locationSharing);
    }

    @Override
    public void shareWebVideo(final ShareWebVideoEvent event) {
        resetActiveInput();
        chatRoomModel.shareWebVideo(event, takeReplyMessageId());
    }

    @Override
    public void shareWebMusic(final ShareWebMusicEvent event) {
        resetActiveInput();
        chatRoomModel.shareWebMusic(event, takeReplyMessageId());
    }

    @Override
    public void shareZalnomex(final ShareGfyEvent event) {
        resetActiveInput();
        chatRoomModel.shareZalnomex(event, takeReplyMessageId());
    }

    @Override
    public void sendMedia(MediaObject mediaObject) {
        Log.info("sendFileObject...");
        resetActiveInput();
        chatRoomModel.sendFileMessage(new File(mediaObject.getPath()), mediaObject.getDisplayName(), takeReplyMessageId());
    }

    @Override
    public void setLoading(final boolean block) {
        ElvavoServiceExecutor.submit(() -> ChatRoomUtil.setUserBlocked(StringUtil.stripParenthetical(roomId), block, new ElvavoIQCallback() {
            @Override
            public void onResult(String id, ElvavoIQ responseIq) {
                Log.info("changeUserBlockState : complete blocking = " + block);
            }

            @Override
            public void onError(ElvavoIQ errorIq) {
                Log.error(errorIq.getPacketError().getText());
            }
        }));

    }

    /**
     * The room's history is cleared, the loaded list is cleared and RoomClearedEvent is posted for
     * this room.
     */
    @Override
    public void refreshMessages() {
        chatRoomModel.clearMessages();
        dataLoader.clear();
        RxEventBus.getInstance().post(new RoomClearedEvent(roomId));
    }

    @Override
    public void loadMoreMessages() {
        final Disposable disposable = chatRoomModel
            .observeSendErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(error -> {
                if (error == ElvavoError.NO_ERROR) {
                    RxEventBus.getInstance().post(new ChatRoomLeftEvent(roomId));
                    roomView.hideRetryBanner();
                } else {
                    Log.info("leaveRoom error: " + error.getCode() + "\n" + error.getDescription());
                }
            });
        disposables.add(disposable);
    }

    @Override
    public void scrollToBottom() {
        ElvavoServiceExecutor.submit(() -> ChatRoomUtil.sendMassMarketRequest(StringUtil.stripParenthetical(roomId)));
    }

    @Override
    public void sendTextMessage(final String textMessage) {
        ElvavoServiceExecutor.submit(() -> {
            final ElvavoChatRoom room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(textMessage));
            runOnUi(() -> roomView.showRoom(room));
        });
    }

    private void syncContacts() {
        // Only NATIVE rooms check the profile. While contacts are syncing, the check waits for the
        // sync listener, which removes itself before checking.
        if (ElvavoChatType.NATIVE != chatType) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
                Preconditions.checkNotNull(elvavoConnect);
                final ElvavoConnectMassMarketImpl massMarket = (ElvavoConnectMassMarketImpl) elvavoConnect.getMassMarket();
                Preconditions.checkNotNull(massMarket);

                if (massMarket.isContactSyncing()) {
                    contactSyncListener = state -> {
                        massMarket.removeContactSyncListener(contactSyncListener);
                        checkUserProfile();
                    };
                    massMarket.addContactSyncListener(contactSyncListener);
                } else {
                    checkUserProfile();
                }
            }

            // Input is enabled exactly when a full profile exists for the room's jid. With a
            // profile, the base input mode is applied; with neither a profile nor a pulled user,
            // input focus is cleared.
            private void checkUserProfile() {
                final String jid = StringUtil.stripParenthetical(roomId);
                final boolean hasFullProfile = ManagedObjectFactory$UserProfile.findByJid(jid) != null;
                runOnUi(() -> roomView.setInputEnabled(hasFullProfile));
                if (!hasFullProfile) {
                    boolean hasPulledUser = ManagedObjectFactory$ElvavoUser
                            .findByJid(jid, new ManagedObjectContext()) != null;
                    if (!hasPulledUser) {
                        runOnUi(() -> roomView.clearInputFocus());
                    }
                } else {
                    runOnUi(() -> setInputMode(0));
                }
            }
        });
    }

    @Override
    public void sendMediaList(List<MediaObject> mediaObject) {
        for (final MediaObject object : mediaObject) {
            if (object.getType() == MediaType.PHOTO) {
                ChatRoomUtil.prepareCameraImage(object, new PrepareMediaTask.EventListener<String>() {
                    @Override
                    public void onSuccess(Pair<File, String> data) {
                        object.setPath(data.first.getPath());
                        sendMediaWithCaption(object, data.second);
                    }

                    @Override
                    public void onFailure() {
                        Log.error("onPrepareFailure media object: " + object.getPath());
                    }
                });
            } else {
                ChatRoomUtil.prepareRoomVideo(object, new PrepareMediaTask.EventListener<Bitmap>() {
                    @Override
                    public void onSuccess(Pair<File, Bitmap> data) {
                        sendMediaWithThumbnail(object, data.second);
                    }

                    @Override
                    public void onFailure() {
                        Log.error("onPrepareFailure media object: " + object.getPath());
                    }
                });
            }
        }
    }

    @Override
    public int getUnreadCount() {
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            return ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
        }
        final IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket massMarket  = elvavoConnect == null ? null : elvavoConnect.getMassMarket();
        if (massMarket == null) {
            return ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
        }
        final int result = massMarket.subscribePresence(StringUtil.stripParenthetical(roomId), (id, response) -> {
            if (!(response instanceof ElvavoPresence)) {
                Log.error("response is not ElvavoPresence: " + response.getClass().getName());
                runOnUi(() -> roomView.showNewMessageCount(ElvavoError.INTERNAL_SERVER_ERROR.getCode()));
                return;
            }
            ElvavoPresence presence = (ElvavoPresence) response;
            if (ElvavoPresence.Type.error.equals(presence.getType())) {
                Log.error("response error: " + response.getClass().getName());
                runOnUi(() -> roomView.showNewMessageCount(ElvavoError.INTERNAL_SERVER_ERROR.getCode()));
                return;
            }
            Log.info("Done: " + response.getClass().getName());
        });
        if (result != ElvavoError.NO_ERROR.getCode()) {
            Log.error("Can't add Elvavo friend. Error: " + ElvavoError.fromCode(result).name());
            roomView.showNewMessageCount(ElvavoError.INTERNAL_SERVER_ERROR.getCode());
            return result;
        }
        return ElvavoError.NO_ERROR.getCode();
    }

    @Override
    public void addStateMessages(final int actionId, final RoomStateMessage... messages) {
        Log.info("startMessageAction action: " + actionId);
        if (isValidAction(actionId)) {
            actionMessages.remove(actionId);
            actionMessages.put(actionId, Arrays.asList(messages));
        }
        switch (actionId) {
            case 0:
                startReplyMessage();
                break;
            case 1:
                startCopyMessage();
                break;
            case 2:
                startRetryMessage();
                break;
            case 3:
                showForwardView();
                break;
            case 4:
                startDeleteMessage();
                break;
            case 5:
                startOpenLink();
                break;
            case 6:
                showEmptyView();
                break;
            case 7:
                startEditMessage();
                break;
            case 8:
                startOpenFile(messages[0]);
                break;
            case 9:
                startSaveMedia(messages[0]);
                break;
            case 10:
                startCopyMessageLink();
                break;
            default:
        }
    }

    @Override
    public void reloadRoom() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public void resetState() {
        // Clears all pending actions before the input reset, so nothing stale is sent with the
        // next message.
        actionMessages.clear();
        roomView.hideAttachPanel();
        resetActiveInput();
    }

    @Override
    public boolean isInputEmpty() {
        if (roomView.isInputFocused()) {
            return true;
        }
        final IInputView inputView = roomView.getInputView();
        final IActionModeView actionModeView = roomView.getActionModeView();
        final boolean hasText = inputView.hasActiveState() && !TextUtils.isEmpty(inputView.getActiveAction().getDraft());
        final boolean inSelectionMode = actionModeView != null && actionModeView.isInActionMode();

        if (!hasText && !inSelectionMode) {
            return false;
        }
        if (inSelectionMode) {
            actionModeView.exitActionMode();
        }
        resetState();
        return true;
    }

    @Override
    public void setRefreshing(boolean fromInput) {
        Log.info("startDeleteAction remote: " + fromInput);
        final List<RoomStateMessage> deleteMessages = actionMessages.remove(4);
        Preconditions.checkArgument(!deleteMessages.isEmpty());
        if (fromInput) {
            if (!ChatRoomUtil.allOutgoingSentRecently(deleteMessages)) {
                runOnUi(() -> roomView.showDeleteExpired());
                Log.error("Message Delete action expired!");
                return;
            }
        }

        // Lists.transform returns a lazy view, so the mapping runs again each time the list is
        // read; null states map to null ids.
        final List<String> messageIds = Lists.transform(deleteMessages, state -> {
            if (state == null) {
                return null;
            }
            return state.messageId;
        });

        dataLoader.removeMessages(messageIds);
        chatRoomModel.updateMemberStatus(messageIds, !fromInput);
        resetActiveInput();
        roomView.getActionModeView().exitActionMode();
    }

    @Override
    public void showStateMessages(List<RoomStateMessage> messages) {
        actionMessages.remove(3);
        actionMessages.put(3, messages);
        roomDecorator.startForwardAction2(messages);
    }

    @Override
    public void clearInput() {
        Log.info("loadNextPage...");
        dataLoader.loadNextPage();
    }

    public void markMessageAsRead(String id) {
        Log.info("markMessageAsRead");
        chatRoomModel.markRoomRead(id);
    }

    @Override
    public void setInputMode(final int type) {
        roomView.getInputView().setBaseState(roomDecorator.getInputPanelType2());
    }

    private void startCopyMessage() {
        // Consumes the copy entry and requires exactly one message. Normal and SMS content has its
        // header stripped, and incoming text is escaped. JSON content is parsed and its clipboard
        // form is used, and a parse failure is logged. In all other cases, and when the text is
        // empty, nothing is copied.
        Log.info("startCopyMessage.");
        final List<RoomStateMessage> messages = actionMessages.remove(1);
        Preconditions.checkArgument(messages.size() == 1);
        final RoomStateMessage message = messages.get(0);
        String messageText = null;
        switch (message.contentType) {
            case normal:
            case sms:
                messageText = ForwardPostInfo.stripHeader(message.content);
                if (message.direction == IM800Message.MessageDirection.INCOMING) {
                    messageText = ElvavoStringUtils.escapeSpecialChars(messageText);
                }
                break;
            case json:
                try {
                    final ElvavoJsonMessage elvavoJsonMessage = ElvavoJsonMessageFactory.parseJson(ForwardPostInfo.stripHeader(message.content));
                    if (elvavoJsonMessage != null) {
                        messageText = elvavoJsonMessage.toClipboardString();
                    }
                } catch (Exception e) {
                    Log.error("Error gathering Message text from Json!", e);
                }
                break;
            default:
        }
        if (!TextUtils.isEmpty(messageText)) {
            UiUtils.copyToClipboard(StringUtil.getStringRes(R.string.simple_text), messageText);
        }
    }

    private void startCopyMessageLink() {
        // Consumes entry 10 and copies the parsed GIF URL of its single message.
        Log.info("startCopyMessageLink");
        final List<RoomStateMessage> messages = actionMessages.remove(10);
        Preconditions.checkArgument(messages.size() == 1);
        final ChatRoomUtil$ZalnomexMessageData data = ChatRoomUtil.parseZalnomexData(messages.get(0));
        UiUtils.copyToClipboard(StringUtil.getStringRes(R.string.simple_text), data.gifUrl);
    }

    private void startDeleteMessage() {
        // Reads the entry without removing it, so setRefreshing can take it when the dialog is
        // confirmed.
        Log.info("startDeleteMessage.");
        final List<RoomStateMessage> messages = actionMessages.get(4);
        Preconditions.checkArgument(!messages.isEmpty());
        roomDecorator.showMessageDeleteDialog2(messages);
    }

    private void saveDraft() {
        // Only an input with an active state and a non-null draft is saved.
        final IInputView inputView = roomView.getInputView();
        if (inputView.hasActiveState()) {
            String draft = inputView.getActiveAction().getDraft();
            if (draft != null) {
                chatRoomModel.saveDraft(draft);
            }
        }
    }

    private void observeDraftChanges() {
        // Empty drafts are filtered out before the main-thread hop, so restoring never clears text
        // already typed.
        final Disposable disposable = chatRoomModel.observeDraft()
            .filter((Predicate<String>) draft -> !draft.isEmpty())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(draft -> {
                IInputView inputView = roomView.getInputView();
                if (inputView != null) {
                    inputView.getActiveAction().setInputText(draft);
                }
            });
        disposables.add(disposable);
    }

    private void showForwardView() {
        // Consumes the forward entry and hands it to the view; after this, removePendingForward
        // finds nothing until showStateMessages stores a list again.
        Log.info("showForwardView.");
        final List<RoomStateMessage> messages = actionMessages.remove(3);
        Preconditions.checkArgument(!messages.isEmpty());
        roomView.showStateMessages(messages);
    }

    private void startReplyMessage() {
        // Leaves the entry in place so the next send can take it as the reply target through
        // takeReplyMessageId.
        Log.info("startReplyMessage.");
        final List<RoomStateMessage> messages = actionMessages.get(0);
        Preconditions.checkArgument(messages.size() == 1);
        roomView.showUnreadCount(6);
        roomView.getInputView().getActiveAction().showMessages(messages);
    }

    private void startEditMessage() {
        // Puts the message content into the input and leaves the entry for editMessageText and
        // hasPendingEdit.
        Log.info("startEditMessage.");
        final List<RoomStateMessage> messages = actionMessages.get(7);
        Preconditions.checkArgument(messages.size() == 1);
        roomView.getInputView().getActiveAction().setInputText(messages.get(0).content);
        roomView.showUnreadCount(4);
        roomView.showKeyboard();
    }

    private void startRetryMessage() {
        // Consumes the retry entry and passes a lazy Iterables view of the ids, with null messages
        // mapped to null ids.
        Log.info("startRetryMessage.");
        final List<RoomStateMessage> messages = actionMessages.remove(2);
        Preconditions.checkArgument(!messages.isEmpty());
        chatRoomModel.removeMessagesFromRoom(Iterables.transform(messages, (Function<RoomStateMessage, String>) message ->
                message == null ? null : message.messageId));
    }

    private void showEmptyView() {
        roomView.showEmpty();
    }

    private void startOpenLink() {
        // Consumes entry 5; a non-empty store link opens in the app, otherwise the view's
        // hideLoading is called.
        final List<RoomStateMessage> messages = actionMessages.remove(5);
        Preconditions.checkArgument(messages.size() == 1);
        final String url = ChatRoomUtil.getStoreLink(messages.get(0));
        if (!TextUtils.isEmpty(url)) {
            ElvavoURLSpan.doInApp(url);
        } else {
            roomView.hideLoading();
        }
    }

    private void startOpenFile(final RoomStateMessage message) {
        // Without write permission, the open is saved in pendingAction and replaces any earlier
        // one until reloadRoom runs it.
        if (roomView.hasPermission(PermissionRequestAction.WriteExternal)) {
            openFileMessage(message);
        } else {
            pendingAction = () -> openFileMessage(message);
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.WriteExternal});
        }
    }

    private void openFileMessage(RoomStateMessage message) {
        // Audio files go to the download path in saveMessage, which checks permission again; other
        // files are loaded with progress shown through showNewMessageCount.
        if (FileUtil.FileType.Audio == message.getMediaInfo().fileType) {
            saveMessage(message);
            return;
        }
        ChatRoomUtil.loadBubbleMedia(message, new FileUtil.FileCallback() {
            @Override
            public void onProgress(int percentage) {
                roomView.showNewMessageCount(percentage);
            }

            @Override
            public void onResult(String result) {

            }
        });
    }

    private void startSaveMedia(final RoomStateMessage message) {
        if (roomView.hasPermission(PermissionRequestAction.WriteExternal)) {
            saveMedia(message);
        } else {
            pendingAction = () -> saveMedia(message);
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.WriteExternal});
        }
    }

    public void saveMedia(RoomStateMessage info) {
        // Passes the message's local media path to the view.
        roomView.showInfo(info.getMediaInfo().localPath);
    }

    @Override
    public int takeMessageCount() {
        return roomDecorator.getInputPanelType2();
    }

    @Override
    public void onTextChanged(String text) {
        Log.info("showProfile " + text);
        ElvavoServiceExecutor.submit(() -> {
            final String number = StringUtil.stripEmailDomain(text);
            final DBNativeContact contact = ManagedObjectFactory$NativeContact.findByPhone(number);
            if (contact != null) {
                runOnUi(() -> roomView.showContactCard(text, number, contact));
            } else {
                runOnUi(() -> roomView.showWarning(text, number));
            }
        });
    }

    @Override
    public void filterMessages(final String query) {
        dataLoader.jumpToMessage(query);
    }


    @Override
    public void playMusicFile(final String roomId, final String content) {
        Log.info("onPlayMusicFile ");
        if (roomView.hasPermission(PermissionRequestAction.WriteExternal)) {
            roomView.showPlaceholder(content);

        } else {
            pendingAction = () -> roomView.showPlaceholder(content);
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.WriteExternal});
        }
    }

    @Override
    public void playVoiceFile(final String roomId, final String content) {
        Log.info("onPlayVoiceFile ");
        if (roomView.hasPermission(PermissionRequestAction.WriteExternal)) {
            roomView.showHint(content);

        } else {
            pendingAction = () -> roomView.showHint(content);
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.WriteExternal});
        }
    }

    @Override
    public Future<LinkedHashMap<SharePanelType, List<IAssetPackage>>> loadAssetPackages() {
        return assetFuture;
    }

    @Override
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Stops the voice message download that sendFile started for this message.
     */
    @Override
    public void cancelDownload(String messageId) {
        audioController.cancel(messageId);
    }

    @Override
    public void addMessages(List<RoomStateMessage> messages, int position, boolean isReload) {
        roomView.addMessages(messages, position, isReload);
    }

    @Override
    public void setScrollStrategy(IScrollStrategy scrollStrategy) {
        roomView.setScrollStrategy(scrollStrategy);
    }

    @Override
    public void setScrollLocked(boolean locked) {
        roomView.setScrollLocked(locked);
    }

    @Override
    public void onItemsRangeInserted(int position, List<RoomStateMessage> insertedObjects) {
        roomView.insertItems(position, insertedObjects);
    }

    /**
     * Action 6 (removal) stops the shared bubble player if it is playing this message, before the
     * view is updated.
     */
    @Override
    public void onItemUpdated(int action, RoomStateMessage object, int position) {
        if (action == 6) {
            if (ChatRoomITunesBubble.audioPlayer.isPlaying() && ChatRoomITunesBubble.audioPlayer.isCurrentSource(object.messageId)) {
                ChatRoomITunesBubble.audioPlayer.stop();
            }
        }
        roomView.updateItem(action, object, position);
    }

    private void startRoomEvents() {
        // Runs on the service executor from start. The UI task stream is subscribed first, so
        // runOnUi calls from syncContacts and the decorator steps that follow are delivered.
        // Removal events, room state, notifications, contact sync and drafts are set up next.
        Log.info("startRoomEvent.");
        subscribeUiTasks();
        subscribeMessageRemoval();
        setMessageState(ElvavoMessage.MessageState.ACTIVE);
        LoadObjectsPublisher.getInstance().notifyChanged(LoadObjectType.ROOM);
        NotificationManager.getInstance().update(NotificationType.MESSAGE);
        syncContacts();
        roomDecorator.onStart2();
        roomDecorator.createInputPanelView2();
        observeDraftChanges();
    }

    private void loadSharePanelAssets() {
        // Only animation, sticker and voice_sticker panels are loaded; other types fall through
        // the switch. The LinkedHashMap keeps the enum's declaration order, so there are at most
        // three entries, in that order.
        assetFuture = (Future<LinkedHashMap<SharePanelType, List<IAssetPackage>>>) ElvavoServiceExecutor.submitCallable(() -> {
            final LinkedHashMap<SharePanelType, List<IAssetPackage>> loadedAssets = new LinkedHashMap<>();
            for (final SharePanelType panelType : SharePanelType.values()) {
                switch (panelType) {
                    case animation:
                    case sticker:
                    case voice_sticker:
                        loadedAssets.put(panelType, AssetUtils.getAssetPackages(panelType.name()));
                }
            }
            return loadedAssets;
        });
    }

    private void cancelAssetLoading() {
        // cancel(true) interrupts a running load; nulling the field makes repeat calls do nothing
        // and makes loadAssetPackages return null.
        if (assetFuture != null) {
            assetFuture.cancel(true);
            assetFuture = null;
        }
    }

    private void setMessageState(final ElvavoMessage.MessageState state) {
        roomDecorator.sendRoomState2(state);
    }

    private void cleanupMessageState() {
        // Reverses startRoomEvents: marks the room state GONE, then refreshes notifications and
        // room loaders.
        setMessageState(ElvavoMessage.MessageState.GONE);
        NotificationManager.getInstance().update(NotificationType.MESSAGE);
        LoadObjectsPublisher.getInstance().notifyChanged(LoadObjectType.ROOM);
    }

    private void unregisterContactSync() {
        // Removes the listener only when one was created and the connection is present and
        // connected.
        final IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        if (contactSyncListener != null && connect != null && connect.isConnected()) {
            final ElvavoConnectMassMarketImpl massMarket = (ElvavoConnectMassMarketImpl) connect.getMassMarket();
            Preconditions.checkNotNull(massMarket);
            massMarket.removeContactSyncListener(contactSyncListener);
        }
    }

    /**
     * The player is a static field shared by every bubble, so stopping it ends playback from any
     * bubble; the listening bubble is let go.
     */
    private void releaseBubbles() {
        ChatRoomITunesBubble.audioPlayer.stop();
        ChatRoomITunesBubble.audioPlayer.setEventListener(null);
    }

    private boolean removePendingForward() {
        // Consumes the forward entry and sends its message ids to this room. It returns whether
        // anything was sent, which sendText uses to decide whether to reset the input.
        final List<RoomStateMessage> forwardList = actionMessages.remove(3);
        if (forwardList == null || forwardList.isEmpty()) {
            return false;
        }
        Log.info("sendRemovePendingForward checking size: " + forwardList.size());
        chatRoomModel.addMessagesToRoom(Iterables.transform(forwardList,
                (Function<RoomStateMessage, String>) forward -> (forward == null ? null : forward.messageId)));
        return true;
    }

    private boolean hasPendingEdit() {
        // Reads the edit entry without consuming it; true only for a single image message whose
        // content is not empty.
        final List<RoomStateMessage> editMessages = actionMessages.get(7);
        if (editMessages == null || editMessages.isEmpty()) {
            return false;
        }
        Preconditions.checkArgument(editMessages.size() == 1);
        final RoomStateMessage editMessage = editMessages.get(0);
        return (editMessage.contentType == IM800Message.MessageContentType.image
                && !TextUtils.isEmpty(editMessage.content));
    }

    private String takeReplyMessageId() {
        // Consumes the reply entry, so each send carries at most one reply. It returns the stored
        // record id, not the message id, or null when no reply is pending.
        final List<RoomStateMessage> replyMessages = actionMessages.remove(0);
        if (replyMessages == null || replyMessages.isEmpty()) {
            return null;
        }
        Preconditions.checkArgument(replyMessages.size() == 1);
        return replyMessages.get(0).recordId;
    }

    private boolean isValidAction(int actionId) {
        // 8 and 9 work on messages[0] directly, so they are never stored in actionMessages.
        return actionId != 8 && actionId != 9;
    }

    @Override
    public void copyMessage(RoomStateMessage info) {
        final List<String> messageIds = Lists.newArrayList(info.messageId);
        dataLoader.removeMessages(messageIds);
        chatRoomModel.updateMemberStatus(messageIds, true);
    }

    @Override
    public void deleteMessage(RoomStateMessage info) {
        final List<String> messageIds = Lists.newArrayList(info.messageId);
        chatRoomModel.removeMessagesFromRoom(messageIds);
    }

    @Override
    public void forwardMessage(RoomStateMessage info) {
        roomView.showSubtitle(info.messageId);
    }

    @Override
    public void sendRawData(RoomStateMessage info, byte[] data) {
        roomView.showImageBytes(info.messageId, data);
    }

    @Override
    public void replyMessage(RoomStateMessage info) {
        roomView.showBanner(info.messageId);
    }

    @Override
    public void showLocation(LatLng latlng, String title) {
        roomView.showLocation(latlng, title);
    }

    @Override
    public void resendMessage(RoomStateMessage info) {
        final List<String> messageIds = Lists.newArrayList(info.messageId);
        if (ChatRoomMediaUploadManager.getInstance().cancelUpload(info.messageId)) {
            chatRoomModel.updateMemberStatus(messageIds, true);
            dataLoader.removeMessages(messageIds);
        }
    }

    @Override
    public void showMessageInfo(RoomStateMessage info) {
        final List<String> messageIds = Lists.newArrayList(info.messageId);
        chatRoomModel.updateMemberStatus(messageIds, true);
        dataLoader.removeMessages(messageIds);
    }

    @Override
    public void sendFile(RoomStateMessage info, ProgressListener listener, boolean noWiFi) {
        if (roomView.hasPermission(PermissionRequestAction.WriteExternal)) {
            ElvavoServiceExecutor.submit(() -> {
                if (audioController.enqueue(info)) {
                    audioController.downloadNext();
                }
            });
        } else {
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.WriteExternal});
        }
    }

    @Override
    public void saveMessage(RoomStateMessage instance) {
        Log.info("onRequestDownloadFile ");
        if (roomView.hasPermission(PermissionRequestAction.WriteExternal)) {
            downloadFile(instance);
        } else {
            pendingAction = () -> downloadFile(instance);
            roomView.requestPermissions(new PermissionRequestAction[]{PermissionRequestAction.WriteExternal});
        }
    }

    private void downloadFile(RoomStateMessage instance) {
        // Loads or creates the database row and fetches its embedded data on the executor; the
        // panel is then hidden through postToMainThread, not through uiTasks.
        ElvavoServiceExecutor.submit(() -> {
            DBChatMessage dbChatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(instance.messageId, true, new ManagedObjectContext());
            ElvavoMessage elvavoMessage = ElvavoMessage.fromDatabase(dbChatMessage);
            ElvavoMediaUtil.getInstance().getEmbeddedDataForMessage(elvavoMessage, null, new Object(), new AtomicBoolean(false));
            ElvavoServiceExecutor.postToMainThread(() -> roomView.hideAttachPanel());
        });
    }

    @Override
    public void openAsset(AssetUtils.AssetType assetType, String path) {
        roomView.showAlert(path);
    }

    @Override
    public void playAudio(AssetUtils.AssetType assetType, String path, AudioPlayerEventListener audioPlayingListener) {
        roomView.playAudio(path, audioPlayingListener);
    }

    @Override
    public void shareMessage(RoomStateMessage info) {
        dataLoader.jumpToMessage(info.getReplyInfo().messageId);
    }

    @Override
    public void recallMessage(RoomStateMessage info) {
        ElvavoServiceExecutor.submit(() -> {
            DBChatMessage dbChatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(info.messageId, true, new ManagedObjectContext());
            onTextChanged(dbChatMessage.getNewJoinerJid());
        });
    }

    @Override
    public void starMessage(RoomStateMessage info) {
        roomView.showStateMessage(info);
    }

    @Override
    public void markRead(RoomStateMessage info) {
        if (info.hasForwardInfo()) {
            roomView.showNotice(info.getForwardInfo().getChannelNode());
        } else {
            Log.error("What an interesting hypothesis!");
        }
    }

    @Override
    public void saveDraft(String draft) {
        Log.info("checkRateChanges text: " + draft);
        ElvavoServiceExecutor.submit(() -> {
            String[] balanceArray = RateTableManager.formatAmounts((float) BalanceUtils.getStoredBalance());
            final String msisdn = StringUtil.stripEmailDomain(StringUtil.stripParenthetical(roomId));
            int smsCount;
            if (TextUtils.isEmpty(draft)) {
                smsCount = 1;
            } else {
                smsCount = ManagedObjectFactory$ElvavoRateTable.getSmsSegmentCount(
                        PhoneUtil.getPhoneNumberParts(msisdn).get(1), draft);
            }
            String[] chargeArray = RateTableManager
                    .formatAmounts(smsCount * RateTableManager.getRateData(msisdn,
                            RateTableManager.ChargingRateType.SMS)[0]);
            runOnUi(() -> {
                Pair<String, String> balance = BalanceUtils.formatCostPair(balanceArray);
                Pair<String, String> charge = BalanceUtils.formatCostPair(chargeArray);
                showRateChanges(smsCount, balance, charge);
            });
        });
    }

    private void runOnUi(Runnable runnable) {
        // Delivery depends on subscribeUiTasks having subscribed to the subject.
        uiTasks.onNext(runnable);
    }

    private void showRateChanges(int smsCount, Pair<String, String> balanceText, Pair<String, String> moneyText) {
        // Sets the segment count and both amount pairs, and shows the balance area only if it is
        // hidden.
        IInputAction action = roomView.getInputView().getActiveAction();
        action.setMessageCount(smsCount);
        action.setBalanceInfo(balanceText.first, balanceText.second, moneyText.first, moneyText.second);
        if (!action.isBalanceVisible()) {
            action.showBalanceInfo();
        }
    }

    @Override
    public void sendCallMediaMessage(String messageId, boolean skipInsert, ICallSession.Media... medias) {
        if (messageId == null) {
            final List<ElvavoChatMember> members = chatRoomModel.getMembers(true);
            if (!members.isEmpty()) {
                messageId = members.get(0).getJid();
            } else {
                Log.debug("Cannot create a call, members are empty!");
                return;
            }
        }
        roomView.showCallControls(messageId, skipInsert, medias);
    }

    @Override
    public void setLoadingEnabled(boolean loadingEnabled) {
        roomView.setLoadingEnabled(loadingEnabled);
    }
}
