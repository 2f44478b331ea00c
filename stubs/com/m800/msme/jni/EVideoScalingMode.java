// Stand-in for the video scaling enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum EVideoScalingMode {
    eVSM_INSIDE_EDGE;

    public final int swigValue() {
        return ordinal();
    }
}
