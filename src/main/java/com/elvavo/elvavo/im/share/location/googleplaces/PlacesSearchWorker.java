/*
 * Sends Google Places requests through one shared OkHttpClient. A RequestTask parses its base URL
 * at construction, and buildRequest then adds the API key and the subclass parameters. search
 * enqueues the task as its own callback.
 */
package com.elvavo.elvavo.im.share.location.googleplaces;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import com.elvavo.Log;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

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

    /**
     * Completion is reported to the task itself, through its onResponse or onFailure on an OkHttp
     * thread.
     */
    public void search(RequestTask requestTask) {
        Call call = client.newCall(requestTask.buildRequest());
        call.enqueue(requestTask);
    }

    static String getTag() {
        return TAG;
    }

    public static abstract class RequestTask implements Callback {

        private final HttpUrl.Builder urlBuilder;

        /**
         * getBaseUrl runs before subclass constructors, so overrides must return a value that
         * doesn't depend on subclass fields.
         */
        public RequestTask() {
            HttpUrl url = HttpUrl.parse(getBaseUrl());
            urlBuilder = url.newBuilder();
        }

        /**
         * Every call appends the key and the parameters to the same builder again, so build one
         * request per task.
         */
        public Request buildRequest() {
            // Add API Key
            addApiKey(urlBuilder);

            // Add request parameters
            addParams(urlBuilder);

            // Build URL
            String url = urlBuilder.build().toString();

            // Keep the API key out of the log
            String loggedUrl = urlBuilder.build().newBuilder()
                    .removeAllQueryParameters("key").build().toString();
            Log.info(PlacesSearchWorker.getTag(), "Performing request to URL: " + loggedUrl);

            return new Request.Builder().url(url).build();
        }

        // Universal URL parameters
        private void addApiKey(HttpUrl.Builder urlBuilder) {
            // Google Places Api Key
            urlBuilder.addQueryParameter("key", "YOUR_GOOGLE_API_KEY");
        }

        public abstract String getBaseUrl();

        public abstract void addParams(HttpUrl.Builder urlBuilder);
    }
}
