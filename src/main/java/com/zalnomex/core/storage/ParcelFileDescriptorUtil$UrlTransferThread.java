package com.zalnomex.core.storage;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ParcelFileDescriptorUtil$UrlTransferThread extends ParcelFileDescriptorUtil$TransferThread {

    final String url;
    private final OkHttpClient client;

    ParcelFileDescriptorUtil$UrlTransferThread(OkHttpClient client, String urlString, OutputStream out) {
        // input stays null until prepare assigns the response body stream.
        super(null, out);
        this.url = urlString;
        this.client = client;
    }

    @Override
    void prepare() throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute blocks until the response arrives. It runs here because prepare is called on the
        // transfer thread, not the caller's.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            throw new IOException("Unexpected HTTP status " + code);
        }

        input = response.body().byteStream();
    }
}
