/*
 * Base for player parameters that also carry the Intent opened from the player notification; the
 * intent is parcelled right after the superclass id, so subclasses append their own fields after
 * it.
 */
package com.elvavo.elvavo.mediaplayer.params;

import android.content.Intent;
import android.os.Parcel;

/**
 * Parameters carrying the intent the player notification opens (may be null).
 */
public abstract class NotificationPlayerParameters extends PlayerParameters {

    final public Intent intent;

    protected NotificationPlayerParameters(String tag, Intent intent) {
        super(tag);
        this.intent = intent;
    }

    protected NotificationPlayerParameters(Parcel in) {
        super(in);
        // Reads in the order writeToParcel writes: the superclass id first, then the intent.
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(intent, flags);
    }
}
