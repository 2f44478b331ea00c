package com.elvavo.elvavo.im.share.location.googleplaces;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Process-wide holder of one OkHttpClient for Places request tasks; each task gets its own
 * response callbacks.
 */
public class PlacesSearchWorker {

    private static final String TAG = PlacesSearchWorker.class.getSimpleName();

    private static PlacesSearchWorker instance;

    private final OkHttpClient client = new OkHttpClient();

    private PlacesSearchWorker() {
    }

    public static PlacesSearchWorker getInstance() {
        if (instance == null) {
            synchronized (PlacesSearchWorker.class) {
                instance = new PlacesSearchWorker();
            }
        }
        return instance;
    }

    public void search(PlacesSearchWorker$RequestTask requestTask) {
        Call call = client.newCall(requestTask.buildRequest());
        call.enqueue(requestTask);
    }

    static String getTag() {
        return TAG;
    }
}
