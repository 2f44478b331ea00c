/*
 * Represents a chat channel as a room entry. fromChannel builds one from a channel object: it
 * parses the ISO update time into the timestamp, asks ChannelChatRoomUtil for a content preview,
 * and marks the room owned when the owner's jid matches the current user. On top of RoomItem it
 * adds pinned, image URL, description, owned and muted. These extra fields take part in equality
 * and hashing, and they are appended to the parcel after RoomItem's fields.
 */
package com.elvavo.elvavo.improve.dto;

import android.os.Parcel;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.DateUtil;

import java.util.Date;
import com.elvavo.database.ElvavoDatabase$User;

public class ChannelRoomItem extends RoomItem {
    public final boolean pinned;
    public final String imageUrl;
    public final String description;
    public final boolean owned;
    public final boolean muted;

    public static ChannelRoomItem fromChannel(ElvavoChatChannel channelObject) {
        Date timeStamp = DateUtil.parseIsoDate(channelObject.getLastUpdateTime());
        // A null parse result gives 0, which puts the room last under RoomItem's newest-first
        // ordering.
        long time = timeStamp != null ? timeStamp.getTime() : 0L;
        String prefix = ChannelChatRoomUtil.getContentPreviewText(
                ApplicationClass.getInstance(),
                channelObject.getChannelId(),
                channelObject.getContentType(),
                -1,
                "");
        ElvavoChatMember owned = channelObject.getOwner();
        // A new item starts with 0 unread and with starred and pinned both false; a channel with
        // no owner is never marked owned.
        return new ChannelRoomItem(
                channelObject.getChannelNode(),
                channelObject.getTitle(),
                channelObject.getProfilePhotoUrl(),
                prefix, time, 0, false, 
                channelObject.getContentType(),
                false, 
                channelObject.getDescription(), 
                owned != null && isCurrentUser(owned.getJid()),
                channelObject.isPromoted());
    }

    public ChannelRoomItem(String roomId,
                           String title,
                           String imageUrl,
                           String preview,
                           long timestamp,
                           int unreadCount, 
                           boolean starred,
                           IM800Message.MessageContentType contentType,
                           boolean pinned,
                           String description,
                           boolean owned,
                           boolean muted) {
        // Status is passed as null, which RoomItem replaces with INVALID; the chat type is always
        // CHANNEL.
        super(title, roomId, preview, timestamp, unreadCount, starred, contentType,
                null,
                ElvavoChatType.CHANNEL);
        this.pinned = pinned;
        this.imageUrl = imageUrl;
        this.description = description;
        this.owned = owned;
        this.muted = muted;
    }

    public static boolean isCurrentUser(String fromJid) {
        // TextUtils.equals also counts two nulls as equal.
        return TextUtils.equals(ElvavoDatabase$User.currentUser.getString(), fromJid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // RoomItem's comparison, including title, id, timestamp and sort order, must pass before
        // the channel fields are checked.
        if (!super.equals(o)) return false;

        ChannelRoomItem that = (ChannelRoomItem) o;

        if (pinned != that.pinned) return false;
        if (owned != that.owned) return false;
        if (muted != that.muted) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        return imageUrl != null ? imageUrl.equals(that.imageUrl) : that.imageUrl == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (pinned ? 1 : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (owned ? 1 : 0);
        result = 31 * result + (muted ? 1 : 0);
        return result;
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first. The Parcel constructor calls super(in) and then reads
        // these five fields in this same order.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeByte(this.owned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
    }

    ChannelRoomItem(Parcel in) {
        super(in);
        this.pinned = in.readByte() != 0;
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.owned = in.readByte() != 0;
        this.muted = in.readByte() != 0;
    }

    /**
     * Rebuilds through the Parcel constructor, so the parent fields and the channel fields are
     * restored together.
     */
    public static final Creator<ChannelRoomItem> CREATOR = new Creator<ChannelRoomItem>() {
        public ChannelRoomItem createFromParcel(Parcel source) {
            return new ChannelRoomItem(source);
        }

        public ChannelRoomItem[] newArray(int size) {
            return new ChannelRoomItem[size];
        }
    };
}
