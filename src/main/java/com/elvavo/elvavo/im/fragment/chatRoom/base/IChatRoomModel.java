package com.elvavo.elvavo.im.fragment.chatRoom.base;

import android.graphics.Bitmap;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.type.ElvavoError;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The data side of one chat room for RoomPresenter: the room itself, its unread state, its draft,
 * and every way of sending into it. Each send takes the record id of the message it replies to
 * (null for none).
 */
public interface IChatRoomModel {

    /**
     * Emits the room once it is loaded from the database (ChatRoomModel emits at once, on the
     * calling thread).
     */
    Observable<ElvavoChatRoom> loadRoom(String roomId);

    Observable<Integer> observeUnreadCount();

    /**
     * Emits the error of each send request of this room that is refused.
     */
    Observable<ElvavoError> observeSendErrors();

    /**
     * Emits the saved draft when the room is opened.
     */
    Observable<String> observeDraft();

    void saveDraft(String draft);

    /**
     * The room's unread count as read from the database when it is opened.
     */
    void setUnreadCount(int unreadCount);

    void resetUnread();

    /**
     * A new incoming message arrived unread while the room is open.
     */
    void addUnreadMessageId(String messageId);

    /**
     * The date of the newest message already seen; older unread messages are accounted for.
     */
    long getUnreadSince();

    /**
     * These unread messages were shown, the newest of them at lastSeenTime.
     */
    void setUnreadInfo(Set<String> readMessageIds, long lastSeenTime);

    /**
     * Sends the read receipt up to this message.
     */
    void markRoomRead(String messageId);

    void sendTypingState();

    void sendTextMessage(String text, String replyId);

    /**
     * Sends the new text of an edited message.
     */
    void sendChatMessage(String messageId, String text);

    void sendAudioMessage(File audioFile, long durationSeconds, String replyId);

    /**
     * Sends an asset (sticker, animation or voice sticker) of the given share panel type. The
     * asset comes first, as the share panel hands it on (OnAssetsListener.onSendMessage).
     */
    void sendMediaMessage(String panelType, String assetId, String packageId, String replyId);

    void sendImageMessage(File imageFile, String thumbnailData, String caption, String replyId);

    void sendVideoMessage(File videoFile, Bitmap thumbnail, String caption, String replyId);

    void sendEphemeralImage(File imageFile, Callable<String> replyId);

    void sendLocation(MessageElementFactory.GeoLocation location, String replyId);

    void shareWebVideo(ShareWebVideoEvent event, String replyId);

    void shareWebMusic(ShareWebMusicEvent event, String replyId);

    void shareZalnomex(ShareGfyEvent event, String replyId);

    void sendFileMessage(File file, String fileName, String replyId);

    /**
     * Clears this room's history (messages still going out are kept).
     */
    void clearMessages();

    /**
     * Deletes these messages, only on this device when localOnly, else also for the others.
     */
    void updateMemberStatus(List<String> messageIds, boolean localOnly);

    /**
     * Sends these failed messages again.
     */
    void removeMessagesFromRoom(Iterable<String> messageIds);

    /**
     * Forwards these messages (from any room) into this room.
     */
    void addMessagesToRoom(Iterable<String> messageIds);

    List<ElvavoChatMember> getMembers(boolean excludeMyself);
}
