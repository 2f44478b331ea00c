// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): what the camera reports as its state changes.
package com.github.florent37.camerafragment.listeners;

import java.io.File;

public interface CameraFragmentStateListener {
    void onCameraChanged(int cameraId);

    void onCurrentCameraBack();

    void onCurrentCameraFront();

    void onFlashAuto();

    void onFlashOn();

    void onFlashOff();

    void onCameraSetupForPhoto();

    void onCameraSetupForVideo();

    void onRecordStateVideoReadyForRecord();

    void onRecordStateVideoInProgress();

    void onRecordStatePhoto();

    void onStopVideoRecord();

    void onStartVideoRecord(File outputFile);
}
