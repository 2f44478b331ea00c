/*
 * Reuses the nearby-search parsing and delivery but targets the text-search endpoint with a
 * free-text query.
 */
package com.elvavo.elvavo.im.share.location.googleplaces;

import com.google.android.gms.maps.model.LatLng;
import com.elvavo.elvavo.im.share.location.helper.OnSearchPlacesListener;

import okhttp3.HttpUrl;

public class PlacesTextSearchTask extends PlacesNearbyTask {

    private String query;

    public PlacesTextSearchTask(LatLng location, OnSearchPlacesListener listener, String query) {
        super(location, listener);
        this.query = query;
    }

    /**
     * Replaces rankby=distance with a radius of 1000 and the query. The query is already set here,
     * since this runs from buildRequest after construction.
     */
    @Override
    public void addSearchParams(HttpUrl.Builder urlBuilder) {
        urlBuilder.addQueryParameter("radius", "1000");
        urlBuilder.addQueryParameter("query", query);
    }

    @Override
    public String getBaseUrl() {
        return "https://maps.googleapis.com/maps/api/place/textsearch/json";
    }
}
