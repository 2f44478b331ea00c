// Stand-in for the call direction enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum MSMECallDirection {
    Incoming,
    Outgoing;

    public final int swigValue() {
        return ordinal();
    }
}
