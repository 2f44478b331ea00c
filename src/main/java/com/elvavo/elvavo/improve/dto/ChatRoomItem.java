/*
 * Represents a chat as a room entry: RoomItem plus pinned, muted, sender name, subtitle, avatar
 * URL and archived. The shorter constructor passes a null avatar URL. Equality and hashing add
 * only pinned, muted and senderName to RoomItem's fields; subtitle, avatar URL and archived take
 * no part in them. All six fields are appended to the parcel after RoomItem's.
 */
package com.elvavo.elvavo.improve.dto;

import android.os.Parcel;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatType;

public class ChatRoomItem extends RoomItem {

    public final boolean pinned;
    public final boolean muted;
    public final String senderName;
    public final String subtitle;
    public final String avatarUrl;
    public final boolean archived;

    public ChatRoomItem( String title,
                         String roomId,
                            String preview, 
                            long timestamp, 
                            int unreadCount, 
                            boolean starred,
                            IM800Message.MessageContentType contentType,
                            IM800Message.MessageStatus status,
                            ElvavoChatType chatType,
                            boolean pinned,
                            boolean muted,
                            String senderName,
                            String subtitle,
                            String avatarUrl,
                            boolean archived) {
        super( title, roomId, preview, timestamp, unreadCount, starred, contentType, status, chatType);
        this.pinned = pinned;
        this.muted = muted;
        this.subtitle = subtitle;
        this.senderName = senderName;
        this.avatarUrl = avatarUrl;
        this.archived = archived;
    }

    public ChatRoomItem(
            String title,
            String roomId,
            String preview,
            long timestamp,
            int unreadCount,
            boolean starred,
            IM800Message.MessageContentType contentType,
            IM800Message.MessageStatus status,
            ElvavoChatType chatType,
            boolean pinned,
            boolean muted,
            String senderName,
            String subtitle,
            boolean archived) {
        // Same as the full constructor, with a null avatar URL.
        this( title, roomId, preview, timestamp, unreadCount, starred, contentType, status, chatType, pinned, muted, senderName, subtitle, null, archived);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // RoomItem.equals compares the shared fields first, including unread count and sort order,
        // so the same room with a different sort order is unequal.
        if (!super.equals(o)) return false;

        ChatRoomItem that = (ChatRoomItem) o;

        if (pinned != that.pinned) return false;
        if (muted != that.muted) return false;
        return senderName != null ? senderName.equals(that.senderName) : that.senderName == null;

    }

    @Override
    public int hashCode() {
        // Mixes in the same three fields that equals compares, so equal items hash alike.
        int result = super.hashCode();
        result = 31 * result + (pinned ? 1 : 0);
        result = 31 * result + (muted ? 1 : 0);
        result = 31 * result + (senderName != null ? senderName.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order after the parent's fields is pinned, muted, senderName, avatarUrl, subtitle,
        // archived, and the Parcel constructor reads them in that same order.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
        dest.writeString(this.senderName);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.subtitle);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
    }

    /**
     * super(in) first consumes RoomItem's fields, which leaves the parcel positioned at this
     * class's fields.
     */
    protected ChatRoomItem(Parcel in) {
        super(in);
        this.pinned = in.readByte() != 0;
        this.muted = in.readByte() != 0;
        this.senderName = in.readString();
        this.avatarUrl = in.readString();
        this.subtitle = in.readString();
        this.archived = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoomItem> CREATOR = new Creator<ChatRoomItem>() {
        public ChatRoomItem createFromParcel(Parcel source) {
            return new ChatRoomItem(source);
        }

        public ChatRoomItem[] newArray(int size) {
            return new ChatRoomItem[size];
        }
    };
}
