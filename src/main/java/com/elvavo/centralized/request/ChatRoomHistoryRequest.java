/*
 * Builds a GET request for a page of a room's chat history, adding room and offset as query
 * parameters to the base URL and sending a JSON content type header.
 */
package com.elvavo.centralized.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ChatRoomHistoryRequest extends HistoryRequest {
    private final String room;
    private final int offset;

    public ChatRoomHistoryRequest(String room, int offset) {
        this.room = room;
        this.offset = offset;
    }

    @Override
    public HttpUrl.Builder buildUrl() {
        return super.buildUrl()
                .addQueryParameter("room", room)
                .addQueryParameter("offset", String.valueOf(offset));
    }

    @Override
    public Request.Builder newRequestBuilder() {
        // GET is set on the builder that the base class has already filled with the URL and
        // headers.
        return super.newRequestBuilder().get();
    }

    @Override
    String getPath() {
        return "/history/v1/chatrooms";
    }

    @Override
    String getContentType() {
        return "application/json";
    }
}
