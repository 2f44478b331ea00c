package com.elvavo.elvavo.call;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.m800.msme.jni.MSMEVideoCameraSelection;

/**
 * Video controls for a call; media kinds are also switched on and off through the inherited
 * MediaController methods.
 */
public interface ICallVideoController extends MediaController {

    void startVideo();

    void stopVideo();

    void setVideoSurface(SurfaceView view, ICallVideoController$VideoCaptureType type);

    void setCameraSelection(MSMEVideoCameraSelection cameraSelection);

    void setVideoProfile(ICallVideoController$Profile profile);

    void setCaptureType(ICallVideoController$VideoCaptureType type);

    /**
     * type picks the local camera capture or the peer's video feed.
     */
    void startVideoRender(boolean raw, ICallVideoController$VideoCaptureType type, ViewGroup container, ICallVideoController$ISurfaceRenderer renderer);

    void switchCamera();

    void release();
}
