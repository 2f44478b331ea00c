package com.m800.msme.impl;

import android.content.Context;
import android.view.SurfaceView;

/**
 * What the Android side of a media engine provides: its native libraries, its setup and its video
 * surfaces.
 */
public interface IM800AndroidIntegration {
    M800MediaEngineVendor getVendor();

    void loadLibraries();

    void initialize(Context context);

    SurfaceView createSurfaceView(Context context, boolean setZOrderMediaOverlay);
}
