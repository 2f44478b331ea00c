package com.elvavo.elvavo.provider;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.elvavo.utils.compress.ChannelVideoCompressService;
import com.elvavo.elvavo.utils.compress.ChannelVideoCompressService$ResultBroadcastReceiver;
import com.elvavo.provider.IChannelVideoCompressProvider;
import com.elvavo.utils.ChannelVideoCompressCallback;

/**
 * Routes video compression requests to ChannelVideoCompressService and hands results back to the
 * callback registered under each reference id.
 */
public class ChannelVideoCompressProvider implements IChannelVideoCompressProvider {

    private Context context;
    private ChannelVideoCompressProvider$ResultCallback resultCallback;
    private ChannelVideoCompressService$ResultBroadcastReceiver resultReceiver;

    public ChannelVideoCompressProvider(Context context) {
        this.context = context;
        resultCallback = new ChannelVideoCompressProvider$ResultCallback(this);
        // The receiver is registered once, here, for the lifetime of this provider, and is shared
        // by every compression request it starts.
        resultReceiver = new ChannelVideoCompressService$ResultBroadcastReceiver(resultCallback);
        resultReceiver.register(LocalBroadcastManager.getInstance(this.context));
    }

    @Override
    public void compressVideo(String videoPath, String outputPath, String referenceId, ChannelVideoCompressCallback callback) {
        // The callback is registered before the service starts, so a result that arrives quickly
        // still finds it. Reusing a reference id replaces the earlier callback.
        resultCallback.addCallback(referenceId, callback);
        ChannelVideoCompressService.enqueueCompress(context, videoPath, outputPath, referenceId);
    }
}
