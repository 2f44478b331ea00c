package com.elvavo.elvavo.im.share.location;

/**
 * One place found near the selected point (Google Places or Foursquare). The coordinates are kept
 * as the text the search service returned; the screen parses them when the place is picked.
 */
public class PlacesItem {

    private final String latitude;
    private final String longitude;
    private final String id;
    private final String name;
    private final String address;
    private final String iconUrl;

    public PlacesItem(String latitude, String longitude, String id, String name, String address, String iconUrl) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
        this.name = name;
        this.address = address;
        this.iconUrl = iconUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
