// Stand-in for MSMEClientRef, the native MSME media engine's (libmsmeVie) weak reference to the client.
package com.m800.msme.jni;

public class MSMEClientRef {
    private final MSMEClient client;

    MSMEClientRef(MSMEClient client) {
        this.client = client;
    }

    public MSMEClient lock() {
        return client;
    }
}
