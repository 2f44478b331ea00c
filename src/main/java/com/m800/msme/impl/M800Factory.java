package com.m800.msme.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.m800.msme.android.M800AndroidIntegration;
import com.m800.msme.api.Log;
import com.m800.msme.api.M800Audio;
import com.m800.msme.api.M800Client;
import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.jni.MSMEClient;

/**
 * Creates the call engine's objects. createClient sets up the media engine once per process:
 * its native libraries, its Android side and the audio director.
 */
public class M800Factory {
    private static final String TAG = "M800Factory";
    private static final IM800AndroidIntegration integration = new M800AndroidIntegration();
    private static Context context;
    private static M800Audio audio;

    private M800Factory() {
    }

    /**
     * A library that cannot be loaded is logged and the client is still made: the engine classes
     * then run without it.
     */
    public static synchronized M800Client createClient(Context appContext) {
        if (context == null) {
            context = appContext;
            try {
                integration.loadLibraries();
            } catch (Exception | UnsatisfiedLinkError e) {
                Log.warn(TAG, "createClient: media engine libraries of " + integration.getVendor() + " not loaded", e);
            }
            integration.initialize(appContext);
            final M800AndroidAudioDirectorImpl director = M800AndroidAudioDirectorImpl.getInstance();
            // The director's Bluetooth receiver binds its handler to the thread that sets it up:
            // the main thread, as the client may be created on a thread without a looper.
            Runnable setUp = () -> {
                if (!director.isInitialized()) {
                    director.initialize(appContext);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setUp.run();
            } else {
                new Handler(Looper.getMainLooper()).post(setUp);
            }
            MSMEClient.setAudioDirector(director);
        }
        return MsmeClientImpl.createWithContext(appContext);
    }

    public static M800ClientConfiguration createClientConfiguration() {
        return new ClientConfigurationImpl();
    }

    public static M800ClientConfiguration.M800ClientResource createClientResource() {
        return new ClientResourceImpl();
    }

    /**
     * The process's audio control; it works once createClient has set up the audio director.
     */
    public static synchronized M800Audio getAudio() {
        if (audio == null) {
            audio = new M800AudioImpl(M800AndroidAudioDirectorImpl.getInstance());
        }
        return audio;
    }

    public static M800Audio createAudio() {
        return getAudio();
    }

    /**
     * A video surface; the local preview (true) is drawn above the remote picture. Null before
     * createClient.
     */
    public static synchronized SurfaceView createSurfaceView(boolean local) {
        if (context == null) {
            Log.error(TAG, "createSurfaceView: no client yet");
            return null;
        }
        return integration.createSurfaceView(context, local);
    }
}
