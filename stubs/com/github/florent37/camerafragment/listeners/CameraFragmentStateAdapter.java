// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): a state listener that ignores every change.
package com.github.florent37.camerafragment.listeners;

import java.io.File;

/**
 * Implements every state callback with an empty body, so a subclass overrides only the changes it
 * needs.
 */
public class CameraFragmentStateAdapter implements CameraFragmentStateListener {
    @Override
    public void onCameraChanged(int cameraId) {
    }

    @Override
    public void onCurrentCameraBack() {
    }

    @Override
    public void onCurrentCameraFront() {
    }

    @Override
    public void onFlashAuto() {
    }

    @Override
    public void onFlashOn() {
    }

    @Override
    public void onFlashOff() {
    }

    @Override
    public void onCameraSetupForPhoto() {
    }

    @Override
    public void onCameraSetupForVideo() {
    }

    @Override
    public void onRecordStateVideoReadyForRecord() {
    }

    @Override
    public void onRecordStateVideoInProgress() {
    }

    @Override
    public void onRecordStatePhoto() {
    }

    @Override
    public void onStopVideoRecord() {
    }

    @Override
    public void onStartVideoRecord(File outputFile) {
    }
}
