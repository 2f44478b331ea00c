package com.elvavo.elvavo.im.share.location.foursquare;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Process-wide holder of one OkHttpClient that sends venue tasks; each task is its own callback.
 */
public class VenuesSearchWorker {

    private static final String TAG = VenuesSearchWorker.class.getSimpleName();

    private static VenuesSearchWorker instance;

    private final OkHttpClient client = new OkHttpClient();

    private VenuesSearchWorker() {
    }

    public static VenuesSearchWorker getInstance() {
        if (instance == null) {
            synchronized (VenuesSearchWorker.class) {
                instance = new VenuesSearchWorker();
            }
        }
        return instance;
    }

    public void search(VenuesSearchWorker$VenuesTask venuesTask) {
        // The request is built synchronously here, and the task receives the response callbacks.
        Call call = client.newCall(venuesTask.buildRequest(venuesTask.getUrlBuilder()));
        call.enqueue(venuesTask);
    }

    static String getTag() {
        return TAG;
    }
}
