package com.elvavo.elvavo.call;

import com.m800.msme.jni.MSMEVideoCameraSelection;

public enum ICallVideoController$CaptureCamera {
    FRONT,
    BACK,
    NONE;

    /**
     * NONE maps to the unspecified selection; a constant added without a case throws.
     */
    public MSMEVideoCameraSelection toCameraSelection() {
        switch (this) {
            case FRONT:
                return MSMEVideoCameraSelection.eMSME_VC_FRONT;
            case BACK:
                return MSMEVideoCameraSelection.eMSME_VC_BACK;
            case NONE:
                return MSMEVideoCameraSelection.eMSME_VC_UNSPECIFIED;
            default:
                throw new IllegalArgumentException("Unhandled type: " + this);
        }
    }
}
