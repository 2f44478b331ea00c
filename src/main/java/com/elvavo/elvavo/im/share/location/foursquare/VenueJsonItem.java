package com.elvavo.elvavo.im.share.location.foursquare;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one venue in the search response.
 */
@Keep
public class VenueJsonItem {

    @SerializedName("id")
    private String venueId;

    @SerializedName("name")
    private String venueName;

    @SerializedName("location")
    private VenueJsonItem$VenueItemLocation location;

    @SerializedName("categories")
    private List<VenueJsonItem$VenueCategory> categories;

    public String getVenueId() {
        return venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public VenueJsonItem$VenueItemLocation getLocation() {
        return location;
    }

    /**
     * Uses only the first category, and returns null when there are no categories or its icon
     * prefix is empty. Prefix "a/" with suffix ".png" gives "a/64.png".
     */
    public String getIconUrl() {
        String iconUrl = null;
        if (categories != null && !categories.isEmpty()) {
            final VenueJsonItem$VenueCategory venueCategory = categories.get(0);
            final VenueJsonItem$VenueCategory$Icon icon = venueCategory.getIcon();
            if (!TextUtils.isEmpty(icon.getPrefix())) {
                iconUrl = icon.getPrefix() + "64" + icon.getSuffix();
            }
        }
        return iconUrl;
    }
}
