package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatType;

/**
 * A message of a chat room as the room screen shows it, read from the database view row. The ids
 * are the message id and the server's record id (which a reply refers to); the date is in
 * milliseconds.
 */
public class RoomMessage {

    public final String roomId;
    public final String messageId;
    public final String recordId;
    public final String senderId;
    public final String senderName;
    public final String content;
    public final long date;
    public final ElvavoChatType chatType;
    public final IM800Message.ActionStatus actionStatus;
    public final IM800Message.MessageContentType contentType;
    public final IM800Message.MessageDirection direction;
    public final IM800Message.MessageStatus status;

    public RoomMessage(String roomId, String messageId, String recordId, String senderId, String senderName,
                       String content, long date, ElvavoChatType chatType, IM800Message.ActionStatus actionStatus,
                       IM800Message.MessageContentType contentType, IM800Message.MessageDirection direction,
                       IM800Message.MessageStatus status) {
        this.roomId = roomId;
        this.messageId = messageId;
        this.recordId = recordId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.content = content;
        this.date = date;
        this.chatType = chatType;
        this.actionStatus = actionStatus;
        this.contentType = contentType;
        this.direction = direction;
        this.status = status;
    }

    /**
     * Orders by date, then by message id, so that two messages of the same millisecond keep one
     * order.
     */
    public int compareWith(RoomMessage other) {
        int byDate = Long.compare(date, other.date);
        if (byDate != 0) {
            return byDate;
        }
        return String.valueOf(messageId).compareTo(String.valueOf(other.messageId));
    }

    /**
     * One message, as the database keys it: each fetch of a message is a new object with the same
     * message id.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof RoomMessage && String.valueOf(messageId).equals(String.valueOf(((RoomMessage) other).messageId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(messageId).hashCode();
    }

    @Override
    public String toString() {
        return "RoomMessage{" + messageId + ", " + contentType + ", " + direction + ", " + status + ", " + date + "}";
    }
}
