// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry).
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentResultListener {
    void onVideoRecorded(String filePath);

    void onPhotoTaken(byte[] bytes, String filePath);
}
