package com.elvavo.elvavo.utils;

import android.support.v4.util.Pair;

/**
 * Holds parsed zalnomex data. dimensions holds width first and height second.
 */
public class ChatRoomUtil$ZalnomexMessageData {
    public final String gfyId;
    public final String gifUrl;
    public final Pair<Integer, Integer> dimensions;

    public ChatRoomUtil$ZalnomexMessageData(String gfyId, String gifUrl, Pair<Integer, Integer> dimensions) {
        this.gfyId = gfyId;
        this.gifUrl = gifUrl;
        this.dimensions = dimensions;
    }
}
