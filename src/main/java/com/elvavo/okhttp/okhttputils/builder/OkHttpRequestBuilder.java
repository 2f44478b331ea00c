/*
 * Holds the URL, tag, header map and parameter map that concrete request builders fill in.
 */
package com.elvavo.okhttp.okhttputils.builder;

import java.util.Map;

public abstract class OkHttpRequestBuilder
{
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

}
