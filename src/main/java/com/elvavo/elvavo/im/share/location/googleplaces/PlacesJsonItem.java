/*
 * Holds one entry of a Google Places results array as Gson maps it: place id, name, icon,
 * vicinity, and coordinates nested under geometry.location. PlacesNearbyTask reads these into
 * PlacesItem and uses vicinity as the address text.
 */
package com.elvavo.elvavo.im.share.location.googleplaces;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PlacesJsonItem {

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("name")
    private String name;

    @SerializedName("geometry")
    private Geometry geometry;

    @SerializedName("icon")
    private String icon;

    @SerializedName("vicinity")
    private String vicinity;

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getIcon() {
        return icon;
    }

    public String getVicinity() {
        return vicinity;
    }

    public static class Geometry {

        @SerializedName("location")
        private Geometry.Location location;

        public Geometry.Location getLocation() {
            return location;
        }

        public static class Location {

            /**
             * Coordinates stay as text and pass to PlacesItem unchanged.
             */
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
    }
}
