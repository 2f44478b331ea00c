package com.elvavo.elvavo.call;

import com.m800.msme.jni.EMSMEVideoCallProfile;

/**
 * Each profile carries its frame size and rate. For example, VGA_30FPS is 640x480 at 30 fps, which
 * is 9,216,000 pixels per second. 480P here is 480x360.
 */
public enum ICallVideoController$Profile {
    PROFILE_QCIF_15FPS("QCIF", 176, 144, 15),
    PROFILE_QCIF_30FPS("QCIF", 176, 144, 30),
    PROFILE_CIF_15FPS("CIF", 352, 288, 15),
    PROFILE_CIF_30FPS("CIF", 352, 288, 30),
    PROFILE_480P_15FPS("480P", 480, 360, 15),
    PROFILE_480P_30FPS("480P", 480, 360, 30),
    PROFILE_VGA_15FPS("VGA", 640, 480, 15),
    PROFILE_VGA_30FPS("VGA", 640, 480, 30),
    PROFILE_720HD_15FPS("720HD", 1280, 720, 15),
    PROFILE_720HD_30FPS("720HD", 1280, 720, 30);

    /**
     * The label is shared by the 15 and 30 fps variants, so it does not identify a profile on its
     * own.
     */
    public final String label;
    public final int width;
    public final int height;
    public final int frameRate;

    ICallVideoController$Profile(final String label, final int width, final int height, final int frameRate) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /**
     * Maps to the native profile by name. A constant added here without a case throws
     * IllegalArgumentException when it is converted.
     */
    EMSMEVideoCallProfile toEmsmeProfile() {
        switch (this) {
            case PROFILE_QCIF_15FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_QCIF_15FPS;
            case PROFILE_QCIF_30FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_QCIF_30FPS;
            case PROFILE_CIF_15FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_CIF_15FPS;
            case PROFILE_CIF_30FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_CIF_30FPS;
            case PROFILE_480P_15FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_480P_15FPS;
            case PROFILE_480P_30FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_480P_30FPS;
            case PROFILE_VGA_15FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_VGA_15FPS;
            case PROFILE_VGA_30FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_VGA_30FPS;
            case PROFILE_720HD_15FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_720HD_15FPS;
            case PROFILE_720HD_30FPS:
                return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_720HD_30FPS;
            default:
                throw new IllegalArgumentException("Unhandled profile: " + this);
        }
    }
}
