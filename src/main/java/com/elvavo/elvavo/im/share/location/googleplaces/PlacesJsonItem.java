package com.elvavo.elvavo.im.share.location.googleplaces;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one Google Places result; vicinity becomes the address and icon becomes the icon
 * URL of a PlacesItem.
 */
@Keep
public class PlacesJsonItem {

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("name")
    private String name;

    @SerializedName("geometry")
    private PlacesJsonItem$Geometry geometry;

    @SerializedName("icon")
    private String icon;

    @SerializedName("vicinity")
    private String vicinity;

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public PlacesJsonItem$Geometry getGeometry() {
        return geometry;
    }

    public String getIcon() {
        return icon;
    }

    public String getVicinity() {
        return vicinity;
    }
}
