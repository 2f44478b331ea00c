// Stand-in for the media type enum of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

public enum EMsmeMediaType {
    eMSME_MEDIA_AUDIO,
    eMSME_MEDIA_VIDEO,
    eMSME_MEDIA_LAST;

    public final int swigValue() {
        return ordinal();
    }
}
