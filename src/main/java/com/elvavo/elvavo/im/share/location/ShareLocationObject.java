package com.elvavo.elvavo.im.share.location;

/**
 * A location the user chose to share: its coordinates and, when it is a known place, the place's
 * name, address and id (all three null for a plain point on the map).
 */
public class ShareLocationObject {

    public final double latitude;
    public final double longitude;
    public final String name;
    public final String address;
    public final String placeId;

    public ShareLocationObject(double latitude, double longitude, String name, String address, String placeId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
        this.placeId = placeId;
    }
}
