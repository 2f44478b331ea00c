/*
 * Collects the URL, headers, body text and media type through chained setters. build then passes
 * them to a PostStringRequest and returns its RequestCall. No setter in this class fills params,
 * so build passes whatever the inherited field holds.
 */
package com.elvavo.okhttp.okhttputils.builder;

import com.elvavo.okhttp.okhttputils.request.PostStringRequest;
import com.elvavo.okhttp.okhttputils.request.RequestCall;

import java.util.LinkedHashMap;

import okhttp3.MediaType;

public class PostStringBuilder extends OkHttpRequestBuilder
{
    private String content;
    private MediaType mediaType;

    public PostStringBuilder setContent(String content)
    {
        this.content = content;
        return this;
    }

    public PostStringBuilder setMediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Checks happen in the PostStringRequest constructor. A null url or content throws
     * IllegalArgumentException here, and a null media type falls back to plain UTF-8 text.
     */
    public RequestCall build()
    {
        return new PostStringRequest(url, tag, params, headers, content, mediaType).buildCall();
    }

    public PostStringBuilder setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public PostStringBuilder addHeader(String key, String val)
    {
        // The map is created on first use. LinkedHashMap keeps headers in insertion order, and a
        // repeated key replaces the earlier value.
        if (this.headers == null)
        {
            this.headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }
}
