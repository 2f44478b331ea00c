// Stand-in for the media error enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum EMsmeMediaError {
    eMSME_MEDIA_ERROR_NONE,
    eMSME_MEDIA_ERROR_NOT_SUPPORTED,
    eMSME_MEDIA_ERROR_INVALID_STATE;

    public final int swigValue() {
        return ordinal();
    }
}
