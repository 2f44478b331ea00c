// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): a result listener that ignores both results.
package com.github.florent37.camerafragment.listeners;

public class CameraFragmentResultAdapter implements CameraFragmentResultListener {
    @Override
    public void onVideoRecorded(String filePath) {
    }

    @Override
    public void onPhotoTaken(byte[] bytes, String filePath) {
    }
}
