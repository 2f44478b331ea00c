package com.elvavo.elvavo.im.share.location.googleplaces;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the location; PlacesNearbyTask expects it on every result.
 */
public class PlacesJsonItem$Geometry {

    @SerializedName("location")
    private PlacesJsonItem$Geometry$Location location;

    public PlacesJsonItem$Geometry$Location getLocation() {
        return location;
    }
}
