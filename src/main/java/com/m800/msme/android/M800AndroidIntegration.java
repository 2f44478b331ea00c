/*
 * Android binding for the media engine that reports WebRTC as its vendor. loadLibraries loads the
 * native library "msmeVie", while initialize and surface creation both delegate to
 * CSceDemoLibrary. System.loadLibrary throws UnsatisfiedLinkError when the library cannot be
 * found.
 */
package com.m800.msme.android;

import android.content.Context;
import android.view.SurfaceView;

import com.m800.msme.impl.IM800AndroidIntegration;
import com.m800.msme.impl.M800MediaEngineVendor;

import media5.m5t.sce.demo.CSceDemoLibrary;

public class M800AndroidIntegration implements IM800AndroidIntegration {
    private static final M800MediaEngineVendor vendor = M800MediaEngineVendor.WebRTC;

    @Override
    public M800MediaEngineVendor getVendor() {
        return vendor;
    }

    @Override
    public void loadLibraries() {
        System.loadLibrary("msmeVie");
    }

    @Override
    public void initialize(Context context) {
        CSceDemoLibrary.initialize(context);
    }

    @Override
    public SurfaceView createSurfaceView(Context context, boolean setZOrderMediaOverlay) {
        return CSceDemoLibrary.createSurfaceView(context, setZOrderMediaOverlay);
    }
}
