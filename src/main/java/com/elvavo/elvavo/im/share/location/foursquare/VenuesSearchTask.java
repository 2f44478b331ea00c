/*
 * Runs one Foursquare venue search and turns the reply into PlacesItem entries for an
 * OnSearchPlacesListener. VenuesSearchWorker builds the request, calling addExtraParams, and
 * enqueues this task as its callback. onResponse reads the body, parseResponse extracts the venues
 * array, and buildPlaceItems delivers the list.
 */
package com.elvavo.elvavo.im.share.location.foursquare;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elvavo.Log;
import com.elvavo.elvavo.im.share.location.PlacesItem;
import com.elvavo.elvavo.im.share.location.helper.OnSearchPlacesListener;
import com.elvavo.elvavo.utils.StringUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class VenuesSearchTask extends VenuesSearchWorker.VenuesTask {

    private static final String TAG = VenuesSearchTask.class.getSimpleName();

    private final Gson gson;

    private final OnSearchPlacesListener listener;

    /**
     * Null when the two-argument constructor is used; it is read only when the request is built.
     */
    private String query;

    public VenuesSearchTask(LatLng location, OnSearchPlacesListener listener) {
        super(location);
        this.listener = listener;
        this.gson = new Gson();
    }

    public VenuesSearchTask(LatLng location, OnSearchPlacesListener listener, String query) {
        this(location, listener);
        this.query = query;
    }

    @Override
    public String buildUrl(String baseUrl) {
        // Runs from the superclass constructor, so it may use no field of this class. The base it
        // receives ends in a slash, which gives base + "venues/search".
        return baseUrl.endsWith("/") ? baseUrl + "venues/search" : baseUrl + "/venues/search";
    }

    @Override
    public void addExtraParams(HttpUrl.Builder urlBuilder) {
        urlBuilder.addQueryParameter("query", query);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure is logged and reported through onSearchStarted, with no onPlacesLoaded call.
        Log.error(TAG, "Received onFailure: " + e);
        listener.onSearchStarted();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Runs on an OkHttp background thread, as onFailure does, so the listener is called off
        // the main thread.
        Log.info(TAG, "Received onResponse: " + response);
        parseResponse(response.body().string());
    }

    /**
     * Expects {"response":{"venues":[...]}}. Because buildPlaceItems runs inside the try, a venue
     * without a location also lands in the catch, and the listener then gets one empty list rather
     * than partial results.
     */
    private void parseResponse(String responseString) {
        try {
            final String itemsString = gson.fromJson(responseString, JsonObject.class)
                    .getAsJsonObject("response").getAsJsonArray("venues").toString();

            final List<VenueJsonItem> items = Lists.newArrayList(gson.fromJson(itemsString, VenueJsonItem[].class));
            buildPlaceItems(items);
        }
        catch (Exception e) {
            Log.debug(TAG, "Error parsing response! ", e);
            listener.onPlacesLoaded(Lists.<PlacesItem>newArrayList());
        }
    }

    private void buildPlaceItems(List<VenueJsonItem> venueItems) {
        List<PlacesItem> placesItems = Lists.newArrayList();

        for (VenueJsonItem item : venueItems) {
            final VenueJsonItem.VenueItemLocation location = item.getLocation();

            // Build Address
            final StringBuilder addressBuilder = new StringBuilder();
            // Joins address, StringUtil.space and crossStreet, skipping empty parts; when both are
            // empty, the address is the empty string.
            final String address = location.getAddress();
            if (!TextUtils.isEmpty(address)) {
                addressBuilder.append(address).append(StringUtil.space);
            }
            final String crossStreet = location.getCrossStreet();
            if (!TextUtils.isEmpty(crossStreet)) {
                addressBuilder.append(crossStreet);
            }

            placesItems.add(new PlacesItem(
                    location.getLat(), location.getLng(),
                    item.getVenueId(), item.getVenueName(),
                    addressBuilder.toString(), item.getIconUrl()));
        }

        listener.onPlacesLoaded(placesItems);
    }
}
