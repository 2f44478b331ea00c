/*
 * Turns a center, a pixel size, a map type and a zoom level into a Static Maps URL through the
 * RequestTask builder. The center and the marker use the same "lat,lng" text. Only buildRequest
 * gives a usable result, since both callbacks throw.
 */
package com.elvavo.elvavo.im.share.location.googleplaces;

import android.support.v4.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Builds a static map image request centered on a location, with a marker there.
 */

public class PlacesSnapshotTask extends PlacesSearchWorker.RequestTask {

    private final LatLng center;

    private final Pair<Integer, Integer> size;

    private final int mapType;

    private final int zoom;

    /**
     * Translates GoogleMap map-type constants into the maptype names the URL uses; a value outside
     * these four keys gives null.
     */
    private final Map<Integer, String> mapTypes = new ImmutableMap.Builder<Integer, String>()
            .put(GoogleMap.MAP_TYPE_NORMAL, "normal")
            .put(GoogleMap.MAP_TYPE_SATELLITE, "satellite")
            .put(GoogleMap.MAP_TYPE_TERRAIN, "terrain")
            .put(GoogleMap.MAP_TYPE_HYBRID, "hybrid")
            .build();

    public PlacesSnapshotTask(LatLng center, Pair<Integer, Integer> size, int mapType,
                              int zoom) {
        super();

        this.center = center;
        this.size = size;
        this.mapType = mapType;
        this.zoom = zoom;
    }

    @Override
    public void addParams(HttpUrl.Builder urlBuilder) {
        final String location = center.latitude + "," + center.longitude;
        urlBuilder.addQueryParameter("center", location);
        urlBuilder.addQueryParameter("zoom", String.valueOf(zoom));
        // size.first is the width and size.second the height, so Pair(640, 320) gives "640x320".
        urlBuilder.addQueryParameter("size", String.valueOf(size.first) + "x" + String.valueOf(size.second));
        urlBuilder.addQueryParameter("maptype", mapTypes.get(mapType));
        urlBuilder.addQueryParameter("language", String.valueOf(Locale.getDefault()));
        urlBuilder.addQueryParameter("markers", location);
    }

    /**
     * Passing this task to PlacesSearchWorker.search would make either callback throw
     * UnsupportedOperationException on OkHttp's thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onResponse(Call call, Response response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getBaseUrl() {
        return "https://maps.googleapis.com/maps/api/staticmap";
    }
}
