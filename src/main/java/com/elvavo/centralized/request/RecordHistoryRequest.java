/*
 * A chat room history request extended with a messageId query parameter and the records path.
 * Because super's parameters come first, the query reads room, offset, messageId in that order,
 * e.g. ?room=r&offset=20&messageId=m.
 */
package com.elvavo.centralized.request;

import okhttp3.HttpUrl;

public class RecordHistoryRequest extends ChatRoomHistoryRequest {
    private final String messageId;

    public RecordHistoryRequest(String room, int offset, String messageId) {
        super(room, offset);
        this.messageId = messageId;
    }

    @Override
    public HttpUrl.Builder buildUrl() {
        return super.buildUrl()
                .addQueryParameter("messageId", messageId);
    }

    @Override
    String getPath() {
        return "/history/v1/records";
    }
}
