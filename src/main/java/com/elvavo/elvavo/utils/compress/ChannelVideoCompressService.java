package com.elvavo.elvavo.utils.compress;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

/**
 * Runs queued video compressions for channel messages and reports each outcome as a local
 * broadcast carrying channel id, message id and media path.
 */
public class ChannelVideoCompressService extends JobIntentService
{

    final static String TAG = ChannelVideoCompressService.class.getSimpleName();
    private final static String CLASS_NAME = ChannelVideoCompressService.class.getCanonicalName();
    private final static String ACTION_COMPRESS = CLASS_NAME + ".ACTION_COMPRESS";
    final static String ACTION_BROADCAST_RESULT = CLASS_NAME + ".BROADCAST_RESULT";
    public final static String EXTRA_MEDIA_PATH = CLASS_NAME + ".EXTRA_MEDIA_PATH";
    public final static String EXTRA_CHANNEL_ID = CLASS_NAME + ".EXTRA_CHANNEL_ID";
    public final static String EXTRA_MESSAGE_ID = CLASS_NAME + ".EXTRA_MESSAGE_ID";
    public final static String EXTRA_COMPRESSED_FILE = CLASS_NAME + ".EXTRA_COMPRESSED_FILE";
    private VideoCompressManager compressManager;
    ArrayMap<String, ChannelVideoCompressService$CompressListener> compressListeners = new ArrayMap<>();

    /**
     * Queues one compression for a message. Several messages may name the same media path, and
     * they then share one listener for that path.
     */
    public static void enqueueCompress(Context context, String mediaPath, String channelId, String messageId) {
        Intent serviceIntent = new Intent(context, ChannelVideoCompressService.class);
        serviceIntent.setAction(ACTION_COMPRESS);
        serviceIntent.putExtra(EXTRA_MEDIA_PATH, mediaPath);
        serviceIntent.putExtra(EXTRA_CHANNEL_ID, channelId);
        serviceIntent.putExtra(EXTRA_MESSAGE_ID, messageId);

        // Every request uses the same job id, 0x47, so all of them go into this service's single
        // work queue.
        ChannelVideoCompressService.enqueueWork(context, ChannelVideoCompressService.class, 0x47, serviceIntent);
    }

    public ChannelVideoCompressService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        compressManager = new VideoCompressManager(this);
    }

    @Override
    public void onDestroy() {
        // Executor shutdown lets already submitted tasks finish but accepts no new ones.
        compressManager.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_COMPRESS.equals(intent.getAction())) {
            String mediaPath = intent.getStringExtra(EXTRA_MEDIA_PATH);
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);

            // one shared listener per media path, fanning out to every message waiting on it
            ChannelVideoCompressService$CompressListener listener = compressListeners.get(mediaPath);
            if (listener == null)
            {
                compressListeners.put(mediaPath, new ChannelVideoCompressService$CompressListener(this));
                listener = compressListeners.get(mediaPath);
            }
            listener.addListener(messageId, new ChannelVideoCompressService$MessageListener(this, messageId, channelId, mediaPath));
            // compress is called for every message, even when the path is already known, so the
            // same path can be submitted again.
            compressManager.compress(mediaPath, listener);
        }
    }

    void sendResultBroadcast(VideoCompresser$Result result, String mediaPath, String channelId, String messageId) {
        Intent broadcast = new Intent(ACTION_BROADCAST_RESULT);
        broadcast.putExtra(EXTRA_CHANNEL_ID, channelId);
        broadcast.putExtra(EXTRA_MESSAGE_ID, messageId);
        broadcast.putExtra(EXTRA_MEDIA_PATH, mediaPath);
        // A null result means failure. The broadcast then has no compressed-file extra, and the
        // receiver reads that absence as failure.
        if (result != null) {
            broadcast.putExtra(EXTRA_COMPRESSED_FILE, result.file);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
