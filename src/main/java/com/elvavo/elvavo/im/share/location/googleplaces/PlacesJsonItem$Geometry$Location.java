package com.elvavo.elvavo.im.share.location.googleplaces;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates are kept as strings and passed to PlacesItem unparsed.
 */
public class PlacesJsonItem$Geometry$Location {

    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
