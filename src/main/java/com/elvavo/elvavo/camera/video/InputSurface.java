/*
 * Wraps an encoder's input Surface in an EGL display, a GLES 2 context and a window surface. All
 * three are built in the constructor and fail fast with a RuntimeException. A caller makes the
 * surface current, draws, sets the presentation time and calls swapBuffers for each frame, then
 * calls release once at the end to tear down the EGL objects and the Surface.
 */
package com.elvavo.elvavo.camera.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface (GLES 2, recordable) over an encoder's input surface: what is drawn while
 * it is current goes to the encoder at each swapBuffers, stamped with the presentation time.
 */
class InputSurface {
    /**
     * This is the EGL_RECORDABLE_ANDROID config attribute, which EGL14 has no constant for.
     * Setting it to 1 in the attribute list asks for a config that a recording surface can use.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    InputSurface(Surface surface) {
        // A null surface is rejected before any EGL state is created.
        if (surface == null) {
            throw new NullPointerException("no encoder surface");
        }
        this.surface = surface;
        setup();
    }

    private void setup() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // eglInitialize writes the major version into index 0 and the minor version into index 1
        // of this array.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Only one config slot is requested, so the first match is used. A count of 0 means no
        // config matched.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find a recordable RGB888 EGL config");
        }
        // The context shares with no other context (EGL_NO_CONTEXT) and asks for client version 2,
        // matching the ES2 bit in the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // eglCreateContext can fail without throwing, so the thread's last EGL error is checked
        // here and turned into an exception.
        checkEglError("eglCreateContext");
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
    }

    void makeCurrent() {
        // GL drawing on the calling thread reaches this surface only after this call. Unlike
        // swapBuffers, a failure here throws instead of returning false.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    boolean swapBuffers() {
        // Returns EGL's success flag rather than throwing, so the caller decides what a failed
        // swap means.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /** @param nsecs presentation time in nanoseconds */
    void setPresentationTime(long nsecs) {
        // This sets the timestamp of the frame passed to the next swapBuffers, so it has to be
        // called before that swap.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    /** Destroys the EGL objects and releases the encoder surface. */
    void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Nothing is bound any more before the surface and context are destroyed. After that,
            // the thread's EGL state is released and the display is terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        surface.release();
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }

    private static void checkEglError(String op) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // The EGL error code is shown in hex in the message.
            throw new RuntimeException(op + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
