// Stand-in for the call type enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * Onnet calls go to another app user, Offnet calls to a phone number.
 */
public enum MSMECallType {
    Onnet,
    Offnet;

    public final int swigValue() {
        return ordinal();
    }
}
