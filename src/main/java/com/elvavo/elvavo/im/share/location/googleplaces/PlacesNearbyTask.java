/*
 * Asks the Places nearby endpoint for places around a location, ranked by distance, and hands the
 * results to an OnSearchPlacesListener as PlacesItem entries. PlacesSearchWorker builds the
 * request through addParams and enqueues this task as the callback. onResponse parses the results
 * array, and buildPlaceItems delivers the list. Subclasses change the search through
 * addSearchParams and getBaseUrl.
 */
package com.elvavo.elvavo.im.share.location.googleplaces;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elvavo.Log;
import com.elvavo.elvavo.im.share.location.PlacesItem;
import com.elvavo.elvavo.im.share.location.helper.OnSearchPlacesListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class PlacesNearbyTask extends PlacesSearchWorker.RequestTask {

    private static final String TAG = PlacesNearbyTask.class.getSimpleName();

    private final OnSearchPlacesListener listener;

    private final Gson gson;

    /**
     * Assigned after super() returns. addParams reads it only later, from buildRequest, so it is
     * set by then.
     */
    private final LatLng location;

    public PlacesNearbyTask(LatLng location, OnSearchPlacesListener listener) {
        super();
        this.listener = listener;
        this.gson = new Gson();
        this.location = location;
    }

    /**
     * Hook for search-specific parameters, called last in addParams; PlacesTextSearchTask replaces
     * rankby with its own parameters.
     */
    public void addSearchParams(HttpUrl.Builder urlBuilder) {
        urlBuilder.addQueryParameter("rankby", "distance");
    }

    @Override
    public void addParams(HttpUrl.Builder urlBuilder) {
        urlBuilder.addQueryParameter("language", String.valueOf(Locale.getDefault()));
        urlBuilder.addQueryParameter("location", location.latitude + "," + location.longitude);
        addSearchParams(urlBuilder);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure is logged and reported through onSearchStarted, with no onPlacesLoaded call.
        Log.error(TAG, "Received onFailure: " + e);
        listener.onSearchStarted();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.info(TAG, "Received onResponse: " + response);
        parseResponse(response.body().string());
    }

    /**
     * Expects a top-level "results" array. Any exception, including a result without geometry
     * inside buildPlaceItems, sends one empty list rather than partial results.
     */
    private void parseResponse(String responseString) {
        try {
            final String itemsString = gson.fromJson(responseString, JsonObject.class).getAsJsonArray("results").toString();
            final List<PlacesJsonItem> items = Lists.newArrayList(gson.fromJson(itemsString, PlacesJsonItem[].class));
            buildPlaceItems(items);
        }
        catch (Exception e) {
            Log.debug(TAG, "Error parsing response! ", e);
            listener.onPlacesLoaded(Lists.<PlacesItem>newArrayList());
        }
    }

    private void buildPlaceItems(List<PlacesJsonItem> jsonItems) {
        List<PlacesItem> items = Lists.newArrayList();

        for (PlacesJsonItem jsonItem : jsonItems) {
            final PlacesJsonItem.Geometry.Location location = jsonItem.getGeometry().getLocation();

            items.add(new PlacesItem(location.getLat(), location.getLng(),
                    jsonItem.getPlaceId(),
                    jsonItem.getName(), jsonItem.getVicinity(),
                    jsonItem.getIcon()));
        }

        listener.onPlacesLoaded(items);
    }

    @Override
    public String getBaseUrl() {
        return "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    }
}
