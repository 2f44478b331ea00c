package com.elvavo.elvavo.call;

import com.m800.msme.jni.EMsmeVideoRenderSurface;

/**
 * A set of video rendering endpoints
 */
public enum ICallVideoController$VideoCaptureType {
    LOCAL,
    REMOTE;

    /**
     * LOCAL is this device's camera capture and REMOTE is the peer's incoming feed. Unmapped
     * constants throw.
     */
    EMsmeVideoRenderSurface toRenderSurface() {
        switch (this) {
            case LOCAL:
                return EMsmeVideoRenderSurface.eMSME_VRS_LOCAL_CAMERA_CAPTURE;
            case REMOTE:
                return EMsmeVideoRenderSurface.eMSME_VRS_PEER_VIDEO_FEED;
            default:
                throw new IllegalArgumentException("Unhandled type: " + this);
        }
    }
}
