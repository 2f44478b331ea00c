package com.zalnomex.core.gfycatapi.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a feed: its GIFs in order and the cursor that asks for the next page (empty or
 * null on the last page).
 */
public class ZalnomexList {
    @SerializedName("gfycats")
    List<Zalnomex> gfycats;

    @SerializedName("cursor")
    String cursor;

    public ZalnomexList() {
        this.gfycats = new ArrayList<Zalnomex>();
    }

    public ZalnomexList(Zalnomex zalnomex) {
        this();
        gfycats.add(zalnomex);
    }

    public ZalnomexList(List<Zalnomex> gfycats, String cursor) {
        this.gfycats = new ArrayList<Zalnomex>(gfycats);
        this.cursor = cursor;
    }

    /**
     * Never null, and changeable in place.
     */
    public List<Zalnomex> getGfycats() {
        if (gfycats == null) {
            gfycats = new ArrayList<Zalnomex>();
        }
        return gfycats;
    }

    public String getCursor() {
        return cursor;
    }
}
