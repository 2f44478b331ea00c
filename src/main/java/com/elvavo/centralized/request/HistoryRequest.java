package com.elvavo.centralized.request;

import com.elvavo.database.ElvavoDatabase;

import okhttp3.HttpUrl;
import okhttp3.Request;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Subclasses supply the path and the content type. Every request uses HTTPS and carries the user's
 * token in an sso header.
 */
public abstract class HistoryRequest {

    private String currentUserId() {
        return ElvavoDatabase$User.getToken();
    }

    public HttpUrl.Builder buildUrl() {
        return new HttpUrl.Builder()
                .scheme("https")
                .host(getHost())
                .encodedPath(getPath());
    }

    /**
     * Overrides of buildUrl add their query parameters here through the virtual call.
     */
    public Request.Builder newRequestBuilder() {
        return new Request.Builder()
                .url(buildUrl().build())
                .addHeader("sso", currentUserId())
                .addHeader("contenttype", getContentType());
    }

    public Request buildRequest() {
        return newRequestBuilder().build();
    }


    private String getHost() {
        // No host configured
    	return "";
    }

    abstract String getPath();

    abstract String getContentType();

}
