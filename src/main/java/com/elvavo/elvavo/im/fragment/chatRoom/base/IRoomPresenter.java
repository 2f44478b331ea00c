/*
 * RoomFragment drives the presenter in a fixed order. It calls attachView and then start in
 * onViewCreated, resume and pause along with its own, destroyView when the view goes, and destroy
 * in onDestroy. Between attachView and destroyView the presenter can call back into the view.
 * Several calls below carry a meaning that only shows from what RoomFragment passes in, as noted
 * on each.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.base;

import android.graphics.Bitmap;
import android.view.Menu;

import com.google.android.gms.maps.model.LatLng;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.events.room.ShareLocationEvent;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.actionmode.ActionModeListener;
import com.elvavo.elvavo.im.fragment.chatRoom.events.IMessageEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.events.IMessageSelectEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomMessageReadListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IAdapterChangeListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;
import com.elvavo.elvavo.im.ui.ShareAssetPanel;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

/**
 * What the room screen (RoomFragment, the IRoomView) asks of its presenter: the lifecycle, the
 * input, the share panel, the message list and the actions on messages. RoomPresenter is the
 * implementation; the meaning of each call is documented there. The presenter also listens to the
 * room's action mode toolbar, message selection and read position, the loaded message list, the
 * share panel and the bubbles' events.
 */
public interface IRoomPresenter extends ActionModeListener, IMessageSelectEvent, IRoomMessageReadListener,
        IAdapterChangeListener, ShareAssetPanel.OnAssetsListener, IMessageEvent {

    /**
     * Must come before start, and before actionModeView.initialize, which resets the menu through
     * the presenter back to the view.
     */
    void attachView(IRoomView view);
    void start();
    void resume();
    void pause();
    void destroyView();
    void destroy();
    void onMessageSelected(RoomStateMessage info);
    void onMessageDeselected(RoomStateMessage info);
    boolean isSelectionMode();
    void onMessageRead(int eventPosition, String lastMessageId, Long timeStamp);
    void onCloseClicked();
    void onTitleClicked();
    void onSelectionChanged();
    void onMessageAction(int actionId, List<RoomStateMessage> messages);
    void onMenuReset(Menu menu);
    void onLongTyping(String text);
    void onTextChanged2(String text);
    void onTypingStateChanged(boolean isEmpty);
    void sendText(String sendingText);
    void onSelectionChanged(int[] added, int[] removed);
    void showPanel();
    void hidePanel();
    void startAudioRecording();
    void cancelAudioRecording();
    void stopAudioRecording();
    void cancelActiveState();
    void setLoading2(boolean show);
    void onSendMessage(SharePanelType type, String packageId, String assetId, int eventPlace);
    void onEmoticonSelected(SharePanelType type, String fileId, String unicodeEmotion, int eventPlace);
    void onEmoticonDeleted(SharePanelType type, String fileId, String unicodeEmotion, int eventPlace);
    void onStoreClicked();
    void onPlayAsset(SharePanelType type, String packageId, String assetId, int eventPlace);
    void sendMediaWithCaption(MediaObject mediaObject, String caption);
    void sendMediaWithThumbnail(MediaObject mediaObject, Bitmap thumb);
    /**
     * RoomFragment passes the self-destructing image taken with the camera here.
     */
    void sendFile(File mediaObject);
    void shareLocation(ShareLocationEvent event);
    void shareWebVideo(ShareWebVideoEvent event);
    void shareWebMusic(ShareWebMusicEvent event);
    void shareZalnomex(ShareGfyEvent event);
    void sendMedia(MediaObject mediaObject);
    /**
     * RoomFragment calls setLoading(true) when a block is confirmed and setLoading(false) when an
     * unblock is confirmed. The input's unblock callback passes the inverse of its flag, so
     * onUnblock(true) gives setLoading(false).
     */
    void setLoading(boolean block);
    /**
     * Called only after the clear-history dialog is confirmed.
     */
    void refreshMessages();
    void loadMoreMessages();
    void scrollToBottom();
    void sendTextMessage(String textMessage);
    /**
     * Takes the gallery's media, or one camera shot wrapped as a single MediaObject.
     */
    void sendMediaList(List<MediaObject> mediaObject);
    int getUnreadCount();
    /**
     * Carries a MessageActionType id with the messages it applies to. RoomFragment uses it for
     * actions picked in the dialog, actions on selected messages and replies.
     */
    void addStateMessages(int actionId, RoomStateMessage... messages);
    /**
     * Called when every permission of a REQUEST_PERMISSIONS request is granted; a single denial
     * skips it.
     */
    void reloadRoom();
    /**
     * Its answer is returned unchanged as RoomFragment's answer to MainActivity's back-press
     * interceptor.
     */
    boolean isInputEmpty();
    /**
     * Answers the delete confirmation: false deletes on this device only, true deletes for
     * everyone.
     */
    void setRefreshing(boolean fromInput);
    void showStateMessages(List<RoomStateMessage> messages);
    /**
     * RoomFragment calls this when the list shows one of its last LOAD_MORE_THRESHOLD loaded
     * messages and not every message is loaded yet.
     */
    void clearInput();
    /**
     * RoomFragment passes 0 after a change of block state and when the room's info changes.
     */
    void setInputMode(int type);
    int takeMessageCount();
    /**
     * RoomFragment passes a user id here: the other party's on a title click in a one-to-one room,
     * or a message's sender.
     */
    void onTextChanged(String text);
    /**
     * Given a message id when a room event targets this room, so the list can jump to that
     * message.
     */
    void filterMessages(String query);
    /**
     * RoomFragment treats a null future as nothing to load yet and calls this again on a later
     * emoji tap.
     */
    Future<LinkedHashMap<SharePanelType, List<IAssetPackage>>> loadAssetPackages();
    void setMediaPlayer(IMediaPlayer mediaPlayer);
    void addMessages(List<RoomStateMessage> messages, int position, boolean isReload);
    void setScrollStrategy(IScrollStrategy scrollStrategy);
    void setScrollLocked(boolean locked);
    void onItemsRangeInserted(int position, List<RoomStateMessage> insertedObjects);
    void onItemUpdated(int action, RoomStateMessage object, int position);
    void copyMessage(RoomStateMessage info);
    void deleteMessage(RoomStateMessage info);
    void forwardMessage(RoomStateMessage info);
    void sendRawData(RoomStateMessage info, byte[] data);
    void replyMessage(RoomStateMessage info);
    void showLocation(LatLng latlng, String title);
    void resendMessage(RoomStateMessage info);
    void showMessageInfo(RoomStateMessage info);
    void sendFile(RoomStateMessage info, ProgressListener listener, boolean noWiFi);
    void saveMessage(RoomStateMessage instance);
    void openAsset(AssetUtils.AssetType assetType, String path);
    void playAudio(AssetUtils.AssetType assetType, String path, AudioPlayerEventListener audioPlayingListener);
    void shareMessage(RoomStateMessage info);
    void recallMessage(RoomStateMessage info);
    void starMessage(RoomStateMessage info);
    void markRead(RoomStateMessage info);
    void saveDraft(String draft);
    /**
     * The toolbar's call items pass a null messageId and skipInsert false, with VIDEO or AUDIO as
     * the medium.
     */
    void sendCallMediaMessage(String messageId, boolean skipInsert, ICallSession.Media... medias);
    void setLoadingEnabled(boolean loadingEnabled);
}
