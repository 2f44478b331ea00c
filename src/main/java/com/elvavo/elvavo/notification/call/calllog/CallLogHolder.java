package com.elvavo.elvavo.notification.call.calllog;

import com.elvavo.elvavo.calllog.CallMedia;

import java.util.List;

/**
 * New missed calls for one notification pass: one CallInfo per number, newest first, and the
 * number of call rows they stand for.
 */
public class CallLogHolder {

    final List<CallInfo> callInfos;
    final int callCount;

    CallLogHolder(List<CallInfo> callInfos, int callCount) {
        this.callInfos = callInfos;
        this.callCount = callCount;
    }

    boolean isEmpty() {
        return callInfos == null || callInfos.isEmpty();
    }

    /**
     * The latest missed call from one number; count grows with each older call from it.
     */
    static class CallInfo {
        final String number;
        final String name;
        final CallMedia callMedia;
        final long timestamp;
        final String callId;
        int count = 1;

        CallInfo(String number, String name, CallMedia callMedia, long timestamp, String callId) {
            this.number = number;
            this.name = name;
            this.callMedia = callMedia;
            this.timestamp = timestamp;
            this.callId = callId;
        }
    }
}
