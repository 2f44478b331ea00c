/*
 * Lazily builds a single OkHttp client under a class-level lock, so every restore request shares
 * one client and its dispatcher. The null check outside the lock skips locking once the client
 * exists.
 */
package com.elvavo.centralized;

import com.elvavo.Log;
import com.elvavo.utils.ElvavoServiceExecutor;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientProvider {

    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    final OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    // Adds request logging at BASIC level unless the log level is exactly 100.
                    if (Log.getLogLevel() != 100) {
                        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        builder.addInterceptor(logging);
                    }
                    // Enqueued calls, and so their callbacks, run on the app's cached executor
                    // instead of OkHttp's own thread pool.
                    builder.dispatcher(new Dispatcher(ElvavoServiceExecutor.getCachedExecutor()));
                    client = builder.build();
                }
            }
        }
        return client;
    }

}
