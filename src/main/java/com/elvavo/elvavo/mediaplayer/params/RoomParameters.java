package com.elvavo.elvavo.mediaplayer.params;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvavo.chat.ElvavoChatType;

/**
 * Plays the media of one room (chat or channel): roomName names the item to start with (a message
 * or post id) and description is the queue name shown by the player.
 */
public class RoomParameters extends PlayerParameters {

    final public Intent launchIntent;
    final public String roomId;
    final public String roomName;
    final public ElvavoChatType chatType;
    final public String description;

    public RoomParameters(String id, Intent launchIntent, String roomId, String roomName,
                          ElvavoChatType chatType, String description) {
        super(id);
        this.launchIntent = launchIntent;
        this.roomId = roomId;
        this.roomName = roomName;
        this.chatType = chatType;
        this.description = description;
    }

    /**
     * The room parameters a request stands for: chat rooms still ask with ChatMediaParameters,
     * which carry the same values (room, message to start with, chat type, queue name).
     */
    public static RoomParameters from(PlayerParameters parameters) {
        if (parameters instanceof ChatMediaParameters) {
            ChatMediaParameters chat = (ChatMediaParameters) parameters;
            return new RoomParameters(chat.id, chat.intent, chat.sessionId, chat.mediaId, chat.chatType, chat.queueName);
        }
        return (RoomParameters) parameters;
    }

    RoomParameters(Parcel in) {
        super(in);
        launchIntent = in.readParcelable(Intent.class.getClassLoader());
        roomId = in.readString();
        roomName = in.readString();
        int type = in.readInt();
        chatType = type < 0 ? null : ElvavoChatType.fromOrdinal(type);
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(launchIntent, flags);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeInt(chatType == null ? -1 : chatType.ordinal());
        dest.writeString(description);
    }

    public static final Parcelable.Creator<RoomParameters> CREATOR = new Parcelable.Creator<RoomParameters>() {
        @Override
        public RoomParameters createFromParcel(Parcel source) {
            return new RoomParameters(source);
        }

        @Override
        public RoomParameters[] newArray(int size) {
            return new RoomParameters[size];
        }
    };
}
