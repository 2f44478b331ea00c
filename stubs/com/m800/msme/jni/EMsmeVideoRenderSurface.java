// Stand-in for the video surface enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum EMsmeVideoRenderSurface {
    eMSME_VRS_LOCAL_CAMERA_CAPTURE,
    eMSME_VRS_PEER_VIDEO_FEED;

    public final int swigValue() {
        return ordinal();
    }
}
