package com.elvavo.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The HTTP client shared by file transfer, settings and survey requests. Sharing one client shares
 * its connection pool and threads.
 */
public final class OkHttpClientBuilder {

    static final long CONNECT_TIMEOUT_MS = 15000;
    static final long READ_TIMEOUT_MS = 60000;
    static final long WRITE_TIMEOUT_MS = 60000;

    private static OkHttpClient client;

    private OkHttpClientBuilder() {
    }

    /**
     * Built on first use.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }
}
