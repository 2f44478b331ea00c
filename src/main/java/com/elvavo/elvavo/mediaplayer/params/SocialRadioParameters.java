/*
 * Parcelable request for one radio stream. The parcel holds the id and intent written by the
 * parent classes, then audioUrl, profileUrl and title, and the Parcel constructor must read them
 * back in exactly that order.
 */
package com.elvavo.elvavo.mediaplayer.params;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One radio stream requested by the social page: its audio url, the artwork (profile picture) url
 * and the title shown in the notification.
 */
public class SocialRadioParameters extends NotificationPlayerParameters {

    final public String audioUrl;
    final public String profileUrl;
    final public String title;

    public SocialRadioParameters(String id, Intent intent, String audioUrl, String profileUrl, String title) {
        super(id, intent);
        this.audioUrl = audioUrl;
        this.profileUrl = profileUrl;
        this.title = title;
    }

    /**
     * Package-private, so other code rebuilds instances through CREATOR, which Android's Parcel
     * support finds by that static field name.
     */
    SocialRadioParameters(Parcel in) {
        super(in);
        audioUrl = in.readString();
        profileUrl = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before reading
        // these three strings; any change of order here or there shifts every value.
        super.writeToParcel(dest, flags);
        dest.writeString(audioUrl);
        dest.writeString(profileUrl);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<SocialRadioParameters> CREATOR = new Parcelable.Creator<SocialRadioParameters>() {
        @Override
        public SocialRadioParameters createFromParcel(Parcel source) {
            return new SocialRadioParameters(source);
        }

        @Override
        public SocialRadioParameters[] newArray(int size) {
            return new SocialRadioParameters[size];
        }
    };
}
