package com.elvavo.elvavo.im.fragment.chatRoom.base;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.mediatask.PrepareMediaTask;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoSimpleCrypto;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The chat room model of RoomPresenter, on the SDK's ElvavoChatRoom: every send goes through the
 * room, which stores the message as an outgoing message and hands it to the channel. A reply is
 * sent as the message's thread id (the room's dbBody argument). Sends run on the service executor;
 * a send the room refuses at once is reported through observeSendErrors.
 */
public class ChatRoomModel implements IChatRoomModel {

    /**
     * Seconds an ephemeral image may be looked at.
     */
    private static final int EPHEMERAL_MAX_AGE = 10;

    private final String roomId;
    private volatile ElvavoChatRoom chatRoom;

    private final BehaviorSubject<Integer> unreadCount = BehaviorSubject.createDefault(0);
    private final PublishSubject<ElvavoError> sendErrors = PublishSubject.create();
    /**
     * Unread incoming messages already counted as read; a message is counted once.
     */
    private final Set<String> readMessageIds = Collections.synchronizedSet(new HashSet<String>());
    private volatile long lastSeenTime;

    public ChatRoomModel(String roomId) {
        this.roomId = roomId;
    }

    private ElvavoChatRoom getRoom() {
        if (chatRoom == null) {
            chatRoom = ElvavoChatRoom.getRoomById(roomId);
        }
        return chatRoom;
    }

    /**
     * Emits at once on the calling thread, so the room is known before the presenter starts.
     */
    @Override
    public Observable<ElvavoChatRoom> loadRoom(String roomId) {
        return Observable.fromCallable(this::getRoom);
    }

    @Override
    public Observable<Integer> observeUnreadCount() {
        return unreadCount;
    }

    @Override
    public Observable<ElvavoError> observeSendErrors() {
        return sendErrors;
    }

    @Override
    public Observable<String> observeDraft() {
        return Observable.fromCallable(() -> {
            String draft = getRoom().getMessageDraft();
            return draft == null ? "" : draft;
        });
    }

    @Override
    public void saveDraft(String draft) {
        ElvavoServiceExecutor.submit(() -> getRoom().setMessageDraft(draft));
    }

    @Override
    public void setUnreadCount(int count) {
        unreadCount.onNext(Math.max(0, count));
    }

    @Override
    public void resetUnread() {
        readMessageIds.clear();
        lastSeenTime = 0;
        unreadCount.onNext(0);
    }

    @Override
    public void addUnreadMessageId(String messageId) {
        if (!readMessageIds.contains(messageId)) {
            unreadCount.onNext(unreadCount.getValue() + 1);
        }
    }

    @Override
    public long getUnreadSince() {
        return lastSeenTime;
    }

    /**
     * Takes the newly read messages off the unread count; the seen time only moves forward.
     */
    @Override
    public void setUnreadInfo(Set<String> readIds, long seenTime) {
        int newlyRead = 0;
        for (String id : readIds) {
            if (readMessageIds.add(id)) {
                newlyRead++;
            }
        }
        if (seenTime > lastSeenTime) {
            lastSeenTime = seenTime;
        }
        setUnreadCount(unreadCount.getValue() - newlyRead);
    }

    /**
     * Marks the room's messages up to this one read, keeps it as the last read message and sends
     * the displayed receipt for it.
     */
    @Override
    public void markRoomRead(String messageId) {
        ElvavoServiceExecutor.submit(() -> {
            ElvavoChatRoom room = getRoom();
            room.countMessagesSince(messageId);
            room.markLastMessageRead();
            ElvavoChatRoom.sendDisplayedReceipt(roomId);
        });
    }

    @Override
    public void sendTypingState() {
        ElvavoServiceExecutor.submit(() -> getRoom().sendState(ElvavoMessage.MessageState.COMPOSING));
    }

    @Override
    public void sendTextMessage(String text, String replyId) {
        send(() -> getRoom().sendComposedTextMessage(text, null, null, null, replyId));
    }

    @Override
    public void sendChatMessage(String messageId, String text) {
        send(() -> getRoom().editMessage(messageId, text));
    }

    @Override
    public void sendAudioMessage(File audioFile, long durationSeconds, String replyId) {
        ElvavoServiceExecutor.submit(() -> getRoom().sendAudioWithMime(audioFile, durationSeconds, false, null,
                "", null, null, null, replyId));
    }

    @Override
    public void sendMediaMessage(String panelType, String assetId, String packageId, String replyId) {
        send(() -> getRoom().sendEmbeddedResource(panelType, packageId, assetId, null, null, replyId));
    }

    @Override
    public void sendImageMessage(File imageFile, String thumbnailData, String caption, String replyId) {
        // sendImage takes the thumbnail's data second and the message text fourth.
        ElvavoServiceExecutor.submit(() -> getRoom().sendImage(imageFile, thumbnailData, null, caption, null, null, null));
    }

    @Override
    public void sendVideoMessage(File videoFile, Bitmap thumbnail, String caption, String replyId) {
        ElvavoServiceExecutor.submit(() -> getRoom().sendVideo(videoFile, thumbnail, getDurationSeconds(videoFile),
                true, false, null, caption, null, null, null, null, replyId, getMimeType(videoFile)));
    }

    /**
     * The image is scaled and encoded first. Ephemeral images carry no reply, so a pending reply
     * is taken and dropped when the image goes out.
     */
    @Override
    public void sendEphemeralImage(File imageFile, Callable<String> replyId) {
        ChatRoomUtil.prepareEphemeralMedia(imageFile, new PrepareMediaTask.EventListener<String>() {
            @Override
            public void onSuccess(Pair<File, String> data) {
                try {
                    replyId.call();
                } catch (Exception e) {
                    Log.error("Ephemeral reply id", e);
                }
                send(() -> getRoom().sendEphemeralImage(ElvavoSimpleCrypto.encrypt(data.second), EPHEMERAL_MAX_AGE));
            }

            @Override
            public void onFailure() {
                Log.error("Ephemeral image could not be prepared: " + imageFile);
                sendErrors.onNext(ElvavoError.UNKNOWN);
            }
        });
    }

    @Override
    public void sendLocation(MessageElementFactory.GeoLocation location, String replyId) {
        send(() -> getRoom().sendLocation(location, null, replyId));
    }

    @Override
    public void shareWebVideo(ShareWebVideoEvent event, String replyId) {
        // 3411 is the YouTube share; the other web videos are YouKu ones.
        IM800Message.MessageContentType type = event.getShareType() == 3411
                ? IM800Message.MessageContentType.youtube : IM800Message.MessageContentType.youku;
        send(() -> getRoom().sendRichResourceWithGeo(type, ChatRoomUtil.toVideoParams(event), null, null, replyId));
    }

    @Override
    public void shareWebMusic(ShareWebMusicEvent event, String replyId) {
        send(() -> getRoom().sendRichResourceWithGeo(IM800Message.MessageContentType.itunes,
                ChatRoomUtil.toMusicParams(event), null, null, replyId));
    }

    @Override
    public void shareZalnomex(ShareGfyEvent event, String replyId) {
        send(() -> getRoom().sendRichResourceWithGeo(IM800Message.MessageContentType.zalnomex,
                ChatRoomUtil.toGfyParams(event), null, null, replyId));
    }

    @Override
    public void sendFileMessage(File file, String fileName, String replyId) {
        ElvavoServiceExecutor.submit(() -> getRoom().sendFile(file, null, null, null, null, null, null, replyId,
                getMimeType(file), 0, fileName, null, null));
    }

    @Override
    public void clearMessages() {
        ElvavoServiceExecutor.submit(() -> ChatRoomUtil.clearRoomMessages(getRoom()));
    }

    /**
     * Local deletes remove the messages from this device; the others retract them for everyone.
     */
    @Override
    public void updateMemberStatus(List<String> messageIds, boolean localOnly) {
        ElvavoServiceExecutor.submit(() -> {
            ElvavoChatRoom room = getRoom();
            for (String messageId : messageIds) {
                if (localOnly) {
                    room.removeMessage(messageId);
                } else {
                    report(room.retractMessage(messageId));
                }
            }
        });
    }

    @Override
    public void removeMessagesFromRoom(Iterable<String> messageIds) {
        ElvavoServiceExecutor.submit(() -> {
            ManagedObjectContext context = new ManagedObjectContext();
            for (String messageId : messageIds) {
                DBChatMessage dbMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
                if (dbMessage != null) {
                    report(getRoom().sendMessage(ElvavoMessage.fromDatabase(dbMessage)));
                }
            }
        });
    }

    @Override
    public void addMessagesToRoom(Iterable<String> messageIds) {
        ElvavoServiceExecutor.submit(() -> {
            ManagedObjectContext context = new ManagedObjectContext();
            for (String messageId : messageIds) {
                DBChatMessage dbMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
                if (dbMessage != null) {
                    report(getRoom().forwardMessage(ElvavoMessage.fromDatabase(dbMessage)));
                }
            }
        });
    }

    @Override
    public List<ElvavoChatMember> getMembers(boolean excludeMyself) {
        return excludeMyself ? getRoom().getRecipients() : getRoom().getMembers();
    }

    private void send(Callable<Integer> request) {
        ElvavoServiceExecutor.submit(() -> {
            try {
                report(request.call());
            } catch (Exception e) {
                Log.error("Send failed in room " + roomId, e);
                sendErrors.onNext(ElvavoError.UNKNOWN);
            }
        });
    }

    private void report(int code) {
        if (code != ElvavoError.NO_ERROR.getCode()) {
            Log.error("Room " + roomId + " request refused: " + code);
            sendErrors.onNext(ElvavoError.fromCode(code));
        }
    }

    private static float getDurationSeconds(File videoFile) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(videoFile.getAbsolutePath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? -1 : Long.parseLong(millis) / 1000f;
        } catch (RuntimeException | IOException e) {
            Log.error("Video duration unknown: " + videoFile, e);
            return -1;
        }
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }
}
