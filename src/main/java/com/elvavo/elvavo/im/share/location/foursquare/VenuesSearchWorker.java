/*
 * Sends venue search requests through one shared OkHttpClient. A VenuesTask subclass builds its
 * own URL: the constructor sets the path and the common credential, locale, version and ll
 * parameters, and buildRequest adds the subclass parameters. search then enqueues the task as its
 * own callback.
 */
package com.elvavo.elvavo.im.share.location.foursquare;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import com.google.android.gms.maps.model.LatLng;
import com.elvavo.Log;
import java.util.Locale;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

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

    /**
     * The task serves as both request source and callback, so its onResponse or onFailure runs
     * when the call completes.
     */
    public void search(VenuesTask venuesTask) {
        Call call = client.newCall(venuesTask.buildRequest(venuesTask.getUrlBuilder()));
        call.enqueue(venuesTask);
    }

    /**
     * Lets the nested task log under the worker's tag.
     */
    static String getTag() {
        return TAG;
    }

    public static abstract class VenuesTask implements Callback {

        private final HttpUrl.Builder urlBuilder;

        /**
         * buildUrl is called here, before subclass constructors run, so overrides may rely only on
         * the base URL. Parameters that need subclass fields wait for addExtraParams in
         * buildRequest.
         */
        public VenuesTask(LatLng location) {
            HttpUrl url = HttpUrl.parse(buildUrl("https://api.foursquare.com/v2/"));
            urlBuilder = url.newBuilder();

            addCommonParams(urlBuilder);
            addLocationParam(urlBuilder, location);
        }

        /**
         * The worker passes getUrlBuilder(), so the argument and the field are the same builder.
         * Each call appends the extra parameters again, so build one request per task.
         */
        public Request buildRequest(HttpUrl.Builder urlBuilder) {

            addExtraParams(this.urlBuilder);
            String url = urlBuilder.build().toString();

            // Keep the client secret out of the log
            String loggedUrl = urlBuilder.build().newBuilder()
                    .removeAllQueryParameters("client_secret").build().toString();
            Log.info(VenuesSearchWorker.getTag(), "Performing request to URL: " + loggedUrl);

            return new Request.Builder().url(url).build();
        }

        final HttpUrl.Builder getUrlBuilder() {
            return urlBuilder;
        }

        // Universal URL parameters
        private void addCommonParams(HttpUrl.Builder urlBuilder) {

            // Foursquare Api Key
            urlBuilder.addQueryParameter("client_id", "YOUR_FOURSQUARE_CLIENT_ID");
            urlBuilder.addQueryParameter("client_secret", "YOUR_FOURSQUARE_CLIENT_SECRET");
            urlBuilder.addQueryParameter("locale", String.valueOf(Locale.getDefault()));
            urlBuilder.addQueryParameter("v", "20171010");
        }

        private void addLocationParam(HttpUrl.Builder urlBuilder, LatLng location) {
            // Coordinates are joined with a comma; for example, 52.5 and 13.4 give "52.5,13.4".
            urlBuilder.addQueryParameter("ll",  location.latitude + "," + location.longitude);
        }

        public abstract String buildUrl(String baseUrl);

        public abstract void addExtraParams(HttpUrl.Builder urlBuilder);
    }
}
