// Stand-in for the client event director of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * Receives the client's events; every event does nothing unless overridden.
 */
public class MSMEClientDelegate {
    public String uniqueKey() {
        return toString();
    }

    public boolean isNeedToRemove() {
        return false;
    }

    public void onClientInitialized(MSMEClientRef client, StringMap error) {
    }

    public void onClientReady(MSMEClientRef client, StringMap params) {
    }

    public void onClientNotReady(MSMEClientRef client, int error, StringMap params) {
    }

    public void onClientRegistered(MSMEClientRef client, StringMap params) {
    }

    public void onIncomingCall(MSMEClientRef client, MSMECallRef call, StringMap callInfo) {
    }

    public void onCallReconcile(MSMEClientRef client, MSMECallRef call, MSMECallRef repCall,
                                boolean isRepCallTheIncoming, StringMap replaceParams) {
    }
}
