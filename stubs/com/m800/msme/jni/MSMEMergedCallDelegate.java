// Stand-in for the merged call event director of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public class MSMEMergedCallDelegate {
    public String uniqueKey() {
        return toString();
    }

    public boolean isNeedToRemove() {
        return false;
    }

    public void onMergedCallEvent(MSMEMergedCallRef mergeCallRef, MSMEMergedCallEventType event, long timestamp) {
    }

    public void onCallEvent(MSMEMergedCallRef mergeCallRef, MSMEMergedSingleCallEventType event, MSMECallRef callRef,
                            long timestamp) {
    }
}
