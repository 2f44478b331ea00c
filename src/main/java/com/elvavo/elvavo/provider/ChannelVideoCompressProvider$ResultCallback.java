package com.elvavo.elvavo.provider;

import android.support.v4.util.ArrayMap;

import com.elvavo.utils.ChannelVideoCompressCallback;

import java.io.File;

/**
 * Dispatches compression results to the callback registered for each reference id.
 */
class ChannelVideoCompressProvider$ResultCallback implements ChannelVideoCompressCallback {

    private ArrayMap<String, ChannelVideoCompressCallback> callbacks;
    final ChannelVideoCompressProvider provider;

    ChannelVideoCompressProvider$ResultCallback(ChannelVideoCompressProvider provider) {
        this.provider = provider;
        callbacks = new android.support.v4.util.ArrayMap<>();
    }

    public void addCallback(String referenceId, ChannelVideoCompressCallback cb) {
        callbacks.put(referenceId, cb);
    }

    @Override
    public void onCompressSucceeded(File videoFile, File resultFile, String videoPath, String referenceId) {
        // Results for ids with no registered callback are ignored.
        ChannelVideoCompressCallback cb = callbacks.get(referenceId);
        if (cb != null) {
            cb.onCompressSucceeded(videoFile, resultFile, videoPath, referenceId);
            // Removal follows dispatch, so each registration is notified at most once, on either
            // success or failure.
            callbacks.remove(referenceId);
        }
    }

    @Override
    public void onCompressFailed(File videoFile, String videoPath, String referenceId) {
        ChannelVideoCompressCallback cb = callbacks.get(referenceId);
        if (cb != null) {
            cb.onCompressFailed(videoFile, videoPath, referenceId);
            // Failure clears the entry the same way success does. A retry needs a fresh
            // addCallback.
            callbacks.remove(referenceId);
        }
    }
}
