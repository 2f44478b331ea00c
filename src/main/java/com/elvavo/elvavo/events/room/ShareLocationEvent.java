package com.elvavo.elvavo.events.room;

/**
 * A location picked to share in a chat (share type 3410). The values map onto the XEP-0080
 * location the chat sends: the accuracy in metres (-1 when unknown), the search provider's name as
 * the description, the map zoom level as the area, and the picked place (id, name, address) as
 * the venue.
 */
public class ShareLocationEvent extends AbsShareEvent {

    private final double latitude;
    private final double longitude;
    private final int accuracy;
    private final String provider;
    private final String zoomLevel;
    private final String venueName;
    private final String venueAddress;
    private final String venueId;

    public ShareLocationEvent(int shareType, double latitude, double longitude, int accuracy, String provider,
                              String zoomLevel, String venueName, String venueAddress, String venueId) {
        super(shareType);
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.zoomLevel = zoomLevel;
        this.venueName = venueName;
        this.venueAddress = venueAddress;
        this.venueId = venueId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The accuracy of the fix in metres; -1 when unknown.
     */
    public int getAltitude() {
        return accuracy;
    }

    /**
     * The description of the location: the name of the provider the place was found with.
     */
    public String getAddress() {
        return provider;
    }

    /**
     * The area of the location: the map zoom level it was picked at.
     */
    public String getTitle() {
        return zoomLevel;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getVenueAddress() {
        return venueAddress;
    }
}
