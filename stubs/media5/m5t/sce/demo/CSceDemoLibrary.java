// Stand-in for media5.m5t.sce.demo.CSceDemoLibrary, the Media5 SCE video helper of the native media engine (not served by any registry).
package media5.m5t.sce.demo;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Keeps the application context it is initialized with and makes the video surfaces.
 */
public final class CSceDemoLibrary {
    private static Context applicationContext;

    private CSceDemoLibrary() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * A surface for video; with setZOrderMediaOverlay it is drawn above another video surface
     * (the local preview over the remote picture).
     */
    public static SurfaceView createSurfaceView(Context context, boolean setZOrderMediaOverlay) {
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setZOrderMediaOverlay(setZOrderMediaOverlay);
        return surfaceView;
    }
}
