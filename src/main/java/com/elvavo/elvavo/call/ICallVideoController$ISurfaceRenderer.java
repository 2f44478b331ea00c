package com.elvavo.elvavo.call;

import android.view.SurfaceView;

/**
 * Callback that draws a SurfaceView for the local or remote endpoint.
 */
public interface ICallVideoController$ISurfaceRenderer {
    void renderSurface(SurfaceView view, ICallVideoController$VideoCaptureType type);
}
