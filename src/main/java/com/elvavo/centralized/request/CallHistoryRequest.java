/*
 * A record history request that only switches the path to the call history endpoint, keeping the
 * room, offset and messageId parameters.
 */
package com.elvavo.centralized.request;

public class CallHistoryRequest extends RecordHistoryRequest {
    public CallHistoryRequest(String room, int offset, String messageId) {
        super(room, offset, messageId);
    }

    @Override
    String getPath() {
        return "/history/v1/calls";
    }
}
