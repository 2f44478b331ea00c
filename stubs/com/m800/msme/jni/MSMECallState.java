// Stand-in for the call state enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum MSMECallState {
    Idle,
    Outgoing,
    Incoming,
    Ringing,
    Answering,
    Talking,
    LocalHold,
    RemoteHold,
    Terminating,
    Reconnecting;

    public final int swigValue() {
        return ordinal();
    }
}
