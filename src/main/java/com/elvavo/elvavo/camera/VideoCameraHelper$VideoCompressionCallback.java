package com.elvavo.elvavo.camera;

/**
 * Handed to VideoTranscoderCallable to report transcode progress and outcome.
 */
public interface VideoCameraHelper$VideoCompressionCallback {
    public void onStart();

    public void onSuccess(String out);

    public void onFailure();

    void onProgress(int percent);
}
