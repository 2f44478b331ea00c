/*
 * Starts video compression jobs and sends each result back to the caller that asked for it. The
 * constructor registers a broadcast receiver with the local broadcast manager, wired to one shared
 * ResultCallback. compressVideo stores the caller's callback under its reference id and then
 * queues the work. When a result broadcast arrives, ResultCallback looks up the callback by
 * reference id, forwards the result and drops the entry.
 */
package com.elvavo.elvavo.provider;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.elvavo.utils.compress.ChannelVideoCompressService;
import com.elvavo.provider.IChannelVideoCompressProvider;
import com.elvavo.utils.ChannelVideoCompressCallback;
import android.support.v4.util.ArrayMap;
import java.io.File;

public class ChannelVideoCompressProvider implements IChannelVideoCompressProvider {

    private Context context;
    private ResultCallback resultCallback;
    private ChannelVideoCompressService.ResultBroadcastReceiver resultReceiver;

    public ChannelVideoCompressProvider(Context context) {
        this.context = context;
        resultCallback = new ResultCallback(this);
        resultReceiver = new ChannelVideoCompressService.ResultBroadcastReceiver(resultCallback);
        resultReceiver.register(LocalBroadcastManager.getInstance(this.context));
    }

    @Override
    public void compressVideo(String videoPath, String outputPath, String referenceId, ChannelVideoCompressCallback callback) {
        // The callback is stored before the job is queued, so the lookup in ResultCallback can
        // find it when the result comes back; a second call with the same reference id replaces
        // the earlier callback.
        resultCallback.addCallback(referenceId, callback);
        ChannelVideoCompressService.enqueueCompress(context, videoPath, outputPath, referenceId);
    }

    /**
     * Dispatches compression results to the callback registered for each reference id.
     */
    static class ResultCallback implements ChannelVideoCompressCallback {

        /**
         * Holds one callback per reference id; an entry lives only until its first success or
         * failure result is forwarded.
         */
        private ArrayMap<String, ChannelVideoCompressCallback> callbacks;
        final ChannelVideoCompressProvider provider;

        ResultCallback(ChannelVideoCompressProvider provider) {
            this.provider = provider;
            callbacks = new android.support.v4.util.ArrayMap<>();
        }

        public void addCallback(String referenceId, ChannelVideoCompressCallback cb) {
            callbacks.put(referenceId, cb);
        }

        @Override
        public void onCompressSucceeded(File videoFile, File resultFile, String videoPath, String referenceId) {
            // A result for an unknown or already answered reference id is ignored; removing the
            // entry after forwarding means each registration gets at most one result.
            ChannelVideoCompressCallback cb = callbacks.get(referenceId);
            if (cb != null) {
                cb.onCompressSucceeded(videoFile, resultFile, videoPath, referenceId);
                callbacks.remove(referenceId);
            }
        }

        @Override
        public void onCompressFailed(File videoFile, String videoPath, String referenceId) {
            ChannelVideoCompressCallback cb = callbacks.get(referenceId);
            if (cb != null) {
                cb.onCompressFailed(videoFile, videoPath, referenceId);
                callbacks.remove(referenceId);
            }
        }
    }
}
