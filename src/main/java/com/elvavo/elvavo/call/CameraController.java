/*
 * Tracks whether video is among the call's media and which camera captures, and forwards camera
 * and profile choices to CallManager. enableMedia delegates to disableMedia, so both apply one
 * rule. If the set contains VIDEO, video is turned on and the camera is reset to FRONT and
 * selected. Otherwise video is turned off and the camera is left unchanged.
 */
package com.elvavo.elvavo.call;

import com.m800.msme.jni.MSMEVideoCameraSelection;
import com.elvavo.Log;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class CameraController implements MediaController {

    private final static String logTag = CameraController.class.getSimpleName();

    private final CallManager callManager;
    /**
     * Read through isVideoEnabled, which CallVideoController.switchCamera uses to decide whether
     * to re-show the local view.
     */
    private final AtomicBoolean videoEnabled;

    private final AtomicBoolean cameraSelectionSet;

    /**
     * Starts as FRONT and is a plain field, unlike the two atomic flags.
     */
    private ICallVideoController.CaptureCamera captureCamera = ICallVideoController.CaptureCamera.FRONT;

    CameraController(CallManager callManager) {
        this.callManager = callManager;

        videoEnabled = new AtomicBoolean(false);

        cameraSelectionSet = new AtomicBoolean(false);
    }

    @Override
    public void enableMedia(Set<ICallSession.Media> medias) {
        Log.debug(logTag, "reset: medias = " + medias);
        disableMedia(medias);
    }

    @Override
    public void disableMedia(Set<ICallSession.Media> medias) {
        Log.debug(logTag, "handleMediaChange: medias = " + medias);

        if (medias.contains(ICallSession.Media.VIDEO)) {
            videoEnabled.set(true);

            // Any set containing VIDEO resets the camera to FRONT, even after BACK was chosen, and
            // pushes that choice to CallManager.
            captureCamera = ICallVideoController.CaptureCamera.FRONT;
            callManager.selectVideoCamera(captureCamera);
        } else {
            videoEnabled.set(false);
        }
    }

    void setCameraSelection(MSMEVideoCameraSelection camera) {
        // Any selection other than eMSME_VC_UNSPECIFIED sets the flag.
        if (camera == MSMEVideoCameraSelection.eMSME_VC_UNSPECIFIED) {
            cameraSelectionSet.set(false);
        } else {
            cameraSelectionSet.set(true);
        }
    }

    ICallVideoController.CaptureCamera getCaptureCamera() {
        return captureCamera;
    }

    void setCaptureCamera(ICallVideoController.CaptureCamera captureCamera) {
        Log.debug(logTag, "setCaptureCamera: camera = " + captureCamera);

        // The value is stored before it is forwarded, so getCaptureCamera already reports it when
        // CallManager is called.
        this.captureCamera = captureCamera;

        callManager.selectVideoCamera(captureCamera);
    }

    boolean isVideoEnabled() {
        return videoEnabled.get();
    }

    void setVideoProfile(ICallVideoController.Profile profile) {
        Log.debug(logTag, "setVideoProfile: profile = " + profile);
        callManager.setVideoProfile(profile);
    }
}
