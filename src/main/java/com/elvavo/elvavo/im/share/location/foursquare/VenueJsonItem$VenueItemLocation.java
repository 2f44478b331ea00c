package com.elvavo.elvavo.im.share.location.foursquare;

import com.google.gson.annotations.SerializedName;

/**
 * Venue location. Coordinates are kept as strings and handed to PlacesItem unparsed; absent keys
 * stay null.
 */
public class VenueJsonItem$VenueItemLocation {

    @SerializedName("address")
    private String address;

    @SerializedName("crossStreet")
    private String crossStreet;

    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    public String getCrossStreet() {
        return crossStreet;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
