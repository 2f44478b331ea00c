package com.elvavo.elvavo.im.share.location.foursquare;

import com.google.gson.annotations.SerializedName;

/**
 * Icon URL pieces, which VenueJsonItem joins around a fixed "64".
 */
class VenueJsonItem$VenueCategory$Icon {

    @SerializedName("prefix")
    private String prefix;

    @SerializedName("suffix")
    private String suffix;

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
