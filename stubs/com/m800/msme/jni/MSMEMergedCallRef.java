// Stand-in for MSMEMergedCallRef, the native MSME media engine's (libmsmeVie) weak reference to a merged call.
package com.m800.msme.jni;

public class MSMEMergedCallRef {
    private final MSMEMergedCall call;

    MSMEMergedCallRef(MSMEMergedCall call) {
        this.call = call;
    }

    public MSMEMergedCall lock() {
        return call;
    }
}
