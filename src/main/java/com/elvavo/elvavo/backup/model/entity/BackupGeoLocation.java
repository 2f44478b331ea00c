/*
 * A plain data holder for one shared location in a backup. It has no logic of its own: each field
 * is read and written only through its getter and setter, and @Keep keeps the shrinker from
 * removing or renaming the class.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;

/**
 * A shared location; name holds the id of the message it belongs to.
 */
@Keep
public class BackupGeoLocation {
    private String name;
    /**
     * Latitude and longitude are primitives, so an unset location reads as 0.0, 0.0, which cannot
     * be told apart from a real point at those coordinates.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String placeId;
    /**
     * Accuracy is an int and is 0 until set.
     */
    private int accuracy;
    private String provider;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
