/*
 * Base for history service requests: subclasses give the path and content type, and may extend
 * buildUrl or newRequestBuilder by calling the super method first. buildRequest goes through
 * newRequestBuilder, which calls buildUrl, so overrides at either step reach the final request.
 */
package com.elvavo.centralized.request;

import com.elvavo.database.ElvavoDatabase;

import okhttp3.HttpUrl;
import okhttp3.Request;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;

public abstract class HistoryRequest {

    private String currentUserId() {
        return ElvavoDatabase$User.getToken();
    }

    public HttpUrl.Builder buildUrl() {
        // Host and port come from the SDK configuration; a port string that isn't a number makes
        // Integer.parseInt throw NumberFormatException.
        return new HttpUrl.Builder()
                .scheme("https")
                .host(getHost())
                .port(Integer.parseInt(ElvavoDatabase$SDKConfiguration.httpsSignupServerPort.getString()))
                .encodedPath(getPath());
    }

    public Request.Builder newRequestBuilder() {
        // The sso header carries the current user's token.
        return new Request.Builder()
                .url(buildUrl().build())
                .addHeader("sso", currentUserId())
                .addHeader("contenttype", getContentType());
    }

    public Request buildRequest() {
        return newRequestBuilder().build();
    }


    /** The management server's HTTPS host and port, which issues the sso token (meta-data com.elvavo.sdk.https.signup.server). */
    private String getHost() {
        return ElvavoDatabase$SDKConfiguration.httpsSignupServer.getString();
    }

    abstract String getPath();

    abstract String getContentType();

}
