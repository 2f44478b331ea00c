// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): what a host asks of the camera fragment.
package com.github.florent37.camerafragment;

import com.github.florent37.camerafragment.listeners.CameraFragmentControlsListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentVideoRecordTextListener;

public interface CameraFragmentApi {
    void takePhotoOrCaptureVideo(CameraFragmentResultListener resultListener, String directoryPath, String fileName);

    void switchCameraTypeFrontBack();

    void switchActionPhotoVideo();

    void toggleFlashMode();

    void setStateListener(CameraFragmentStateListener stateListener);

    void setTextListener(CameraFragmentVideoRecordTextListener textListener);

    void setControlsListener(CameraFragmentControlsListener controlsListener);

    void setResultListener(CameraFragmentResultListener resultListener);
}
