/*
 * Turns an OkHttpRequest into an OkHttp Call. execute builds the Request, picks either the shared
 * client or a per-call copy with custom timeouts, and stores the resulting Call. enqueue runs
 * execute, notifies the callback and hands this object to OkHttpUtils. The request, call and
 * client copy are kept in fields, so getCall returns null until execute has run.
 */
package com.elvavo.okhttp.okhttputils.request;

import com.elvavo.okhttp.okhttputils.OkHttpUtils;
import com.elvavo.okhttp.okhttputils.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp中的Call
 */
public class RequestCall
{
    private OkHttpRequest okHttpRequest;
    private Request request;
    private Call call;

    /**
     * Timeouts in milliseconds. A value of zero or less means the shared client's own setting is
     * used.
     */
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    private OkHttpClient clone;

    public RequestCall(OkHttpRequest request)
    {
        this.okHttpRequest = request;
    }

    public Call execute(Callback callback)
    {
        request = generateRequest(callback);

        // If any timeout is set, all three are set, with unset ones becoming 10000 ms. For
        // example, readTimeOut 5000 with the others at 0 gives 5000, 10000 and 10000. newBuilder
        // copies the shared client, so its settings stay unchanged.
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0)
        {
            readTimeOut = readTimeOut > 0 ? readTimeOut : 10000L;
            writeTimeOut = writeTimeOut > 0 ? writeTimeOut : 10000L;
            connTimeOut = connTimeOut > 0 ? connTimeOut : 10000L;

            clone = OkHttpUtils.getInstance().getClient().newBuilder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connTimeOut, TimeUnit.MILLISECONDS)
                    .build();
            call = clone.newCall(request);
        } else
        {
            call = OkHttpUtils.getInstance().getClient().newCall(request);
        }

        return call;
    }

    private Request generateRequest(Callback callback)
    {
        return okHttpRequest.generateRequest(callback);
    }

    public void enqueue(Callback callback)
    {
        // execute must run first. It fills request, which onBeforeRequest receives, and call,
        // which getCall returns.
        execute(callback);
        if (callback != null)
        {
            callback.onBeforeRequest(request);
        }

        // A null callback is still passed on; only the onBeforeRequest hook is skipped for it.
        OkHttpUtils.getInstance().execute(this, callback);
    }


    public Call getCall()
    {
        return call;
    }
}
