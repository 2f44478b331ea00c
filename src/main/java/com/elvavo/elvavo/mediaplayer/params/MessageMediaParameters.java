/*
 * Adds a session id and a media id to the notification player parameters, taken from the room id
 * and the last played message id, and writes both to a Parcel after the superclass fields.
 */
package com.elvavo.elvavo.mediaplayer.params;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class MessageMediaParameters extends NotificationPlayerParameters {

    final public String sessionId;

    final public String mediaId;

    public MessageMediaParameters(String tag, Intent intent, String roomId, String lastPlayedMessageId) {
        super(tag, intent);
        sessionId = roomId;
        mediaId = lastPlayedMessageId;
    }

    /**
     * Must read the superclass fields, then sessionId, then mediaId, matching writeToParcel;
     * subclasses append their own fields after these.
     */
    MessageMediaParameters(Parcel in) {
        super(in);
        sessionId = in.readString();
        mediaId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sessionId);
        dest.writeString(mediaId);
    }

    public static final Parcelable.Creator<MessageMediaParameters> CREATOR = new Parcelable.Creator<MessageMediaParameters>() {
        @Override
        public MessageMediaParameters createFromParcel(Parcel parcel) {
            return new MessageMediaParameters(parcel);
        }

        @Override
        public MessageMediaParameters[] newArray(int i) {
            return new MessageMediaParameters[i];
        }
    };
}
