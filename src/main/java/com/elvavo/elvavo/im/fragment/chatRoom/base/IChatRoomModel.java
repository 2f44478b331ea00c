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
     * Emits the room once it is loaded from the database.
     */
    Observable<ElvavoChatRoom> loadRoom(String roomId);

    Observable<Integer> observeUnreadCount();

    /**
     * Emits the error of each send or leave request of this room (NO_ERROR on success).
     */
    Observable<ElvavoError> observeSendErrors();

    /**
     * Emits the saved draft when the room is opened.
     */
    Observable<String> observeDraft();

    void saveDraft(String draft);

    void setUnreadCount(int unreadCount);

    void resetUnread();

    void addUnreadMessageId(String messageId);

    /**
     * The date since which incoming messages count as unread.
     */
    long getUnreadSince();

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
     * Sends an asset (sticker, animation or voice sticker) of the given share panel type.
     */
    void sendMediaMessage(String panelType, String packageId, String assetId, String replyId);

    void sendImageMessage(File imageFile, String caption, String fileName, String replyId);

    void sendVideoMessage(File videoFile, Bitmap thumbnail, String fileName, String replyId);

    void sendEphemeralImage(File imageFile, Callable<String> replyId);

    void sendLocation(MessageElementFactory.GeoLocation location, String replyId);

    void shareWebVideo(ShareWebVideoEvent event, String replyId);

    void shareWebMusic(ShareWebMusicEvent event, String replyId);

    void shareZalnomex(ShareGfyEvent event, String replyId);

    void sendFileMessage(File file, String fileName, String replyId);

    /**
     * Sends the messages of this room that are still waiting to go out.
     */
    void sendPendingMessages();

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
