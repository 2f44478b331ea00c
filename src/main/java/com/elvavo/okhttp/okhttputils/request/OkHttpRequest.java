/*
 * Base for request types. The constructor stores the URL, tag, params and headers, and seeds a
 * shared Request.Builder with the URL, tag and headers. generateRequest later runs the steps
 * buildRequestBody, wrapRequestBody and createRequest to produce the final Request. buildCall
 * wraps this object in a RequestCall, which calls generateRequest when it executes.
 */
package com.elvavo.okhttp.okhttputils.request;

import com.elvavo.okhttp.okhttputils.callback.Callback;
import com.elvavo.okhttp.okhttputils.utils.Exceptions;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 一个网络请求所需要的参数，并由此生成Request
 */
public abstract class OkHttpRequest
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    /**
     * Filled by initBuilder during construction and finished by each subclass in createRequest.
     */
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;

        // The null check comes before initBuilder, so builder.url is never called with a null url.
        if (url == null)
        {
            Exceptions.throwIllegalArgument("url can not be null.");
        }

        // This runs inside the base constructor, before any subclass constructor body. An override
        // of appendHeaders therefore cannot rely on subclass fields.
        initBuilder();
    }

    private void initBuilder()
    {
        builder.url(url).tag(tag);
        appendHeaders();
    }

    protected abstract RequestBody buildRequestBody();

    /**
     * The default returns the body unchanged; the callback is passed so a subclass can wrap the
     * body around it.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback)
    {
        return requestBody;
    }

    protected abstract Request createRequest(RequestBody requestBody);

    /**
     * 构建RequestCall
     */
    public RequestCall buildCall()
    {
        return new RequestCall(this);
    }

    /**
     * 生成Request
     */
    public Request generateRequest(Callback callback)
    {
        // The order matters: the body must exist before it can be wrapped, and createRequest
        // receives the wrapped body.
        RequestBody requestBody = buildRequestBody();
        RequestBody wrappedRequestBody = wrapRequestBody(requestBody, callback);
        Request request = createRequest(wrappedRequestBody);
        return request;
    }

    protected void appendHeaders()
    {
        Headers.Builder headerBuilder = new Headers.Builder();
        // A null or empty map leaves the builder's headers as they are; otherwise builder.headers
        // replaces any headers set before.
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet())
        {
            headerBuilder.add(key, headers.get(key));
        }
        builder.headers(headerBuilder.build());
    }
}
