/*
 * Subclasses supply the parsing of a Response into T plus the success and error handlers.
 * onBeforeRequest and onAfter are optional hooks with empty defaults.
 */
package com.elvavo.okhttp.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 只定义一套请求回调类，通过泛型去封装
 * @param <T>
 */
public abstract class Callback<T>
{
    /**
     * RequestCall.enqueue calls this with the built Request before handing the call to
     * OkHttpUtils.
     */
    public void onBeforeRequest(Request request)
    {
    }

    public void onAfter()
    {
    }

    public abstract void onResponse(T object);

    public abstract void onError(Call call, Exception e);

    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * Shared no-op instance: it ignores every result and error, and parses every response to null.
     */
    public static Callback DEFAULT_CALLBACK = new Callback()
    {
        public void onResponse(Object response)
        {

        }

        @Override
        public void onError(Call call, Exception e)
        {
        }

        @Override
        public Object parseNetworkResponse(Response response) throws Exception
        {
            return null;
        }
    };
}
