/*
 * Extends the message playback parameters with a chat type and a queue name, and carries both
 * through a Parcel after the superclass fields.
 */
package com.elvavo.elvavo.mediaplayer.params;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvavo.chat.ElvavoChatType;

public class ChatMediaParameters extends MessageMediaParameters {

    final public ElvavoChatType chatType;

    final public String queueName;

    public ChatMediaParameters(String tag, Intent intent, String roomId,
                               String lastPlayedMessageId, ElvavoChatType chatType, String queueName) {
        super(tag, intent, roomId, lastPlayedMessageId);
        this.chatType = chatType;
        this.queueName = queueName;
    }

    /**
     * Reads in the order writeToParcel writes: superclass fields first, then the chat type
     * ordinal, then the queue name. Changing one side alone shifts every later field.
     */
    ChatMediaParameters(Parcel in) {
        super(in);
        chatType = ElvavoChatType.fromOrdinal(in.readInt());
        queueName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The chat type travels as its ordinal, so it must not be null here.
        dest.writeInt(chatType.ordinal());
        dest.writeString(queueName);
    }

    public static final Parcelable.Creator<ChatMediaParameters> CREATOR = new Parcelable.Creator<ChatMediaParameters>() {
        @Override
        public ChatMediaParameters createFromParcel(Parcel source) {
            return new ChatMediaParameters(source);
        }

        @Override
        public ChatMediaParameters[] newArray(int size) {
            return new ChatMediaParameters[size];
        }
    };
}
