package com.elvavo.elvavo.mediaplayer.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a player is asked to play, sent to MediaPlaybackService inside an intent. The id names the
 * requested item; subclasses parcel their own fields after it.
 */
public abstract class PlayerParameters implements Parcelable {

    final public String id;

    protected PlayerParameters(String id) {
        this.id = id;
    }

    protected PlayerParameters(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + "}";
    }
}
