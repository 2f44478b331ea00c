/*
 * Maps a call's media set or stored media name to AUDIO or VIDEO, and back to the media list a
 * call of that kind uses.
 */
package com.elvavo.elvavo.calllog;

import android.text.TextUtils;

import com.elvavo.elvavo.call.ICallSession.Media;

import java.util.Set;

public enum CallMedia {
    AUDIO,
    VIDEO;

    /**
     * Any set containing VIDEO gives VIDEO; every other set, including an empty one, gives AUDIO.
     */
    public static CallMedia fromMediaSet(Set<Media> aMediaSet) {
        if (aMediaSet.contains(Media.VIDEO)) {
            return VIDEO;
        } else {
            return AUDIO;
        }
    }

    /**
     * Names match ignoring case, so "video" gives VIDEO; null, empty or unknown text falls back to
     * AUDIO.
     */
    public static CallMedia fromString(String aString) {
        if (!TextUtils.isEmpty(aString)) {
            for (CallMedia m : values()) {
                if (m.name().equalsIgnoreCase(aString)) {
                    return m;
                }
            }
        }
        return AUDIO;
    }

    /**
     * VIDEO also carries audio, so it returns both media.
     */
    public Media[] getMediaTypes() {
        switch (this) {
            case VIDEO:
                return new Media[]{Media.AUDIO, Media.VIDEO};
            case AUDIO:
            default:
                return new Media[]{Media.AUDIO};
        }
    }
}
