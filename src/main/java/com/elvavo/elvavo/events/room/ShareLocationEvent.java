package com.elvavo.elvavo.events.room;

/**
 * A location picked to share in a chat (share type 3410). The values map onto the XEP-0080
 * location the chat sends: the accuracy in metres (-1 when unknown), the picked place's address as
 * the description and its name as the area (both null for a point picked on the map), and the
 * place (id, name, address) as the venue.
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
     * The description of the location: the picked place's address.
     */
    public String getAddress() {
        return venueAddress;
    }

    /**
     * The area of the location: the picked place's name.
     */
    public String getTitle() {
        return venueName;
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
