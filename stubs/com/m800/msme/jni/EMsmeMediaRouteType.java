// Stand-in for the media route enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * How a call's media flows: 1 through the SBC.
 */
public enum EMsmeMediaRouteType {
    eMSME_MEDIA_ROUTE_SBC(1);

    private final int swigValue;

    EMsmeMediaRouteType(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }
}
