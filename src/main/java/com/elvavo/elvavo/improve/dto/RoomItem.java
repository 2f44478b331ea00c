/*
 * Represents a conversation room in a list: keyed by room id, sorted newest first by timestamp,
 * and Parcelable. The fields are fixed at construction except sortOrder, which has a setter, and
 * unreadCount. Both take part in equality and hashing. The public constructor turns a null status
 * into INVALID. Subclasses call super(in) and super.writeToParcel so that the base fields come
 * first in the parcel.
 */
package com.elvavo.elvavo.improve.dto;

import android.os.Parcel;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatType;

public class RoomItem  extends  DataItem {
    public final String title;
    public final String roomId;
    public final String preview;
    public final long timestamp;
    /**
     * Not final, but with no setter here; it is read through getUnreadCount.
     */
    private int unreadCount;
    public final boolean starred;
    public final IM800Message.MessageContentType contentType;
    public final IM800Message.MessageStatus status;
    public final ElvavoChatType chatType;

    /**
     * Not a constructor argument, so it starts at 0 until setSortOrder is called. It counts in
     * equality and hashing and is written to the parcel.
     */
    private int sortOrder;

    public RoomItem( String title,
                     String roomId,
                       String preview,
                       long timestamp,
                       int unreadCount, 
                       boolean starred,
                       IM800Message.MessageContentType contentType,
                       IM800Message.MessageStatus status,
                       ElvavoChatType chatType
    ) {
        this.title = title;
        this.roomId = roomId;
        this.preview = preview;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
        this.starred = starred;
        this.contentType = contentType;
        // Normalizing here lets writeToParcel take the ordinal without a null check.
        this.status = status == null ? IM800Message.MessageStatus.INVALID : status;
        this.chatType = chatType;
    }

    @Override
    public int compareItems(DataItem another) {
        RoomItem roomItem = (RoomItem) another;
        // Compares the other item's timestamp with this one's, which reverses the natural order so
        // the newest room comes first. For example, this=200 and other=100 gives -1, so the 200
        // item sorts ahead. An argument that is not a RoomItem fails the cast.
        return Long.valueOf(roomItem.timestamp).compareTo(this.timestamp);
    }

    /**
     * Rooms are named by their id.
     */
    @Override
    public String getKey() {
        return roomId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // DataItem.equals additionally requires the same class and equal titles.
        if (!super.equals(o)) return false;

        RoomItem roomItem = (RoomItem) o;

        if (timestamp != roomItem.timestamp) return false;
        if (unreadCount != roomItem.unreadCount) return false;
        if (starred != roomItem.starred) return false;
        if (sortOrder != roomItem.sortOrder) return false;
        // roomId and title are dereferenced directly, so both are expected to be non-null.
        if (!roomId.equals(roomItem.roomId)) return false;
        if (!title.equals(roomItem.title)) return false;
        if (preview != null ? !preview.equals(roomItem.preview) : roomItem.preview != null)
            return false;
        if (contentType != roomItem.contentType) return false;
        if (status != roomItem.status) return false;
        return chatType == roomItem.chatType;

    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, combined with the multiply-by-31 scheme; the long
        // timestamp folds its high half into its low half.
        int result = roomId.hashCode();
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + unreadCount;
        result = 31 * result + (starred ? 1 : 0);
        result = 31 * result + title.hashCode();
        result = 31 * result + (preview != null ? preview.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (chatType != null ? chatType.hashCode() : 0);
        result = 31 * result + sortOrder;
        return result;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomId);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.unreadCount);
        dest.writeByte(this.starred ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.preview);
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        // Relies on status never being null after construction.
        dest.writeInt(this.status.ordinal());
        dest.writeInt(this.chatType != null ? this.chatType.ordinal() : -1);
        dest.writeInt(this.sortOrder);
    }

    protected RoomItem(Parcel in) {
        this.roomId = in.readString();
        this.timestamp = in.readLong();
        this.unreadCount = in.readInt();
        this.starred = in.readByte() != 0;
        this.title = in.readString();
        this.preview = in.readString();
        int tmpContentType = in.readInt();
        this.contentType = tmpContentType == -1 ? null : IM800Message.MessageContentType.values()[tmpContentType];
        // Status is restored through MessageStatus.fromOrdinal, while the other enums index
        // values() directly, with -1 standing for null.
        this.status = IM800Message.MessageStatus.fromOrdinal(in.readInt());
        int tmpChatType = in.readInt();
        this.chatType = tmpChatType == -1 ? null : ElvavoChatType.values()[tmpChatType];
        this.sortOrder = in.readInt();
    }

    /**
     * Builds a plain RoomItem; each subclass defines its own CREATOR so that its extra fields are
     * read as well.
     */
    public static final Creator<RoomItem> CREATOR = new Creator<RoomItem>() {
        public RoomItem createFromParcel(Parcel source) {
            return new RoomItem(source);
        }

        public RoomItem[] newArray(int size) {
            return new RoomItem[size];
        }
    };
}
