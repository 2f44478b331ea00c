package com.m800.msme.api;

/**
 * Events of a merged call as a whole, and of each call in it.
 */
public interface M800MergedCallDelegate {
    enum M800MergedCallEvent {
        M800MergedCallEventUndefined,
        M800MergedCallEventStarted,
        M800MergedCallEventEnded,
        M800MergedCallEventSwapIn,
        M800MergedCallEventSwapOut
    }

    enum M800CallEvent {
        M800CallEventUndefined,
        M800CallEventAdded,
        M800CallEventExited,
        M800CallEventHold,
        M800CallEventUnhold
    }

    void onMergedCallEvent(M800MergedCall mergedCall, M800MergedCallEvent event, long timestamp);

    void onCallEvent(M800MergedCall mergedCall, M800CallEvent event, M800Call call, long timestamp);
}
