/*
 * Wraps an OkHttpClient in a lazily created singleton and runs requests asynchronously. execute
 * enqueues a RequestCall's call and classifies each outcome: an HTTP 4xx/5xx status or a network
 * error becomes a failure. Any other response is parsed by the callback's parseNetworkResponse on
 * OkHttp's worker thread. callSuccess and callFailure then post onResponse or onError, each
 * followed by onAfter, to the main thread through one shared Handler.
 */
package com.elvavo.okhttp.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.elvavo.okhttp.okhttputils.builder.PostStringBuilder;
import com.elvavo.okhttp.okhttputils.callback.Callback;
import com.elvavo.okhttp.okhttputils.cookie.CookieJarImpl;
import com.elvavo.okhttp.okhttputils.cookie.store.MemoryCookieStore;
import com.elvavo.okhttp.okhttputils.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {
    private OkHttpClient client;
    private static volatile OkHttpUtils instance;
    private Handler mainHandler;

    /**
     * A null client gets a default one with an in-memory cookie jar, so cookies last only for the
     * process lifetime.
     */
    public OkHttpUtils(OkHttpClient client) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //cookie enabled
            builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
            this.client = builder.build();
        } else {
            this.client = client;
        }
        initHandler();
    }

    private void initHandler() {
        // Bound to the main looper, so every callback result is delivered on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking on the volatile field creates one instance; it is always built with
     * the default client.
     */
    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }

        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public static PostStringBuilder postStringBuilder()
    {
        return new PostStringBuilder();
    }

    public void execute(final RequestCall requestCall, Callback callback) {
        // A null callback is replaced by DEFAULT_CALLBACK, so the handlers below never see null.
        if (callback == null)
            callback = Callback.DEFAULT_CALLBACK;
        final Callback resolved = callback;
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callFailure(call, e, resolved);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Statuses 400 to 599 skip parseNetworkResponse; the body text becomes the message
                // of a RuntimeException passed to onError.
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        callFailure(call, new RuntimeException(response.body().string()), resolved);
                    } catch (IOException e) {
                        callFailure(call, e, resolved);
                    }
                } else {
                    try {
                        // Parsing runs on OkHttp's background thread; any exception from it is
                        // routed to onError instead of onResponse.
                        Object o = resolved.parseNetworkResponse(response);
                        callSuccess(o, resolved);
                    } catch (Exception e) {
                        callFailure(call, e, resolved);
                    }
                }

            }
        });
    }

    /**
     * onError and then onAfter run on the main thread; a null callback makes this a no-op.
     */
    public void callFailure(final Call call, final Exception e, final Callback callback) {
        if (callback != null)  {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e);
                    callback.onAfter();
                }
            });
        }
    }

    /**
     * onResponse and then onAfter run on the main thread, in that order.
     */
    public void callSuccess(final Object results, final Callback callback) {
        if (callback != null)  {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(results);
                    callback.onAfter();
                }
            });
        }
    }
}
