/*
 * Holds one Foursquare venue as Gson maps it from JSON: id, name, a nested location with address,
 * cross street and coordinates, and a category list from which an icon URL is assembled.
 * VenuesSearchTask reads these getters to build PlacesItem entries. Every value comes from
 * deserialization, since the class has no setters.
 */
package com.elvavo.elvavo.im.share.location.foursquare;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class VenueJsonItem {

    @SerializedName("id")
    private String venueId;

    @SerializedName("name")
    private String venueName;

    @SerializedName("location")
    private VenueItemLocation location;

    @SerializedName("categories")
    private List<VenueCategory> categories;

    public String getVenueId() {
        return venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public VenueItemLocation getLocation() {
        return location;
    }

    /**
     * Only the first category's icon is used. The result is null when categories is null or empty,
     * or when the icon prefix is empty. Otherwise it joins prefix, the literal "64" and suffix, so
     * prefix "a/b_" with suffix ".png" yields "a/b_64.png".
     */
    public String getIconUrl() {
        String iconUrl = null;
        if (categories != null && !categories.isEmpty()) {
            final VenueCategory venueCategory = categories.get(0);
            final VenueCategory.Icon icon = venueCategory.getIcon();
            if (!TextUtils.isEmpty(icon.getPrefix())) {
                iconUrl = icon.getPrefix() + "64" + icon.getSuffix();
            }
        }
        return iconUrl;
    }

    public static class VenueCategory {

        @SerializedName("icon")
        private VenueCategory.Icon icon;

        public VenueCategory.Icon getIcon() {
            return icon;
        }

        static class Icon {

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
    }

    public static class VenueItemLocation {

        @SerializedName("address")
        private String address;

        @SerializedName("crossStreet")
        private String crossStreet;

        /**
         * Coordinates are kept as text and passed to PlacesItem unchanged.
         */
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
}
