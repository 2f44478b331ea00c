package com.elvavo.elvavo.im.share.location.foursquare;

import com.google.gson.annotations.SerializedName;

/**
 * One venue category; only its icon is read from the JSON.
 */
public class VenueJsonItem$VenueCategory {

    @SerializedName("icon")
    private VenueJsonItem$VenueCategory$Icon icon;

    public VenueJsonItem$VenueCategory$Icon getIcon() {
        return icon;
    }
}
