// Stand-in for the video profile enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum EMSMEVideoCallProfile {
    eMSME_VIDEO_CALL_PROFILE_QCIF_15FPS,
    eMSME_VIDEO_CALL_PROFILE_QCIF_30FPS,
    eMSME_VIDEO_CALL_PROFILE_CIF_15FPS,
    eMSME_VIDEO_CALL_PROFILE_CIF_30FPS,
    eMSME_VIDEO_CALL_PROFILE_480P_15FPS,
    eMSME_VIDEO_CALL_PROFILE_480P_30FPS,
    eMSME_VIDEO_CALL_PROFILE_VGA_15FPS,
    eMSME_VIDEO_CALL_PROFILE_VGA_30FPS,
    eMSME_VIDEO_CALL_PROFILE_720HD_15FPS,
    eMSME_VIDEO_CALL_PROFILE_720HD_30FPS;

    public final int swigValue() {
        return ordinal();
    }
}
