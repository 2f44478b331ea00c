// Stand-in for MSMECallRef, the native MSME media engine's (libmsmeVie) weak reference to a call.
package com.m800.msme.jni;

public class MSMECallRef {
    private final MSMECall call;

    MSMECallRef(MSMECall call) {
        this.call = call;
    }

    public MSMECall lock() {
        return call;
    }
}
