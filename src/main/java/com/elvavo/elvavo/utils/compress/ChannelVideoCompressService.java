/*
 * Runs video compression requests as queued background work and reports each outcome to in-process
 * receivers through a local broadcast. A caller enqueues a media path with a channel and message
 * id; onHandleWork hands the path to a VideoCompressManager together with one shared
 * CompressListener per path. That listener fans each event out to one MessageListener per message
 * id. Each MessageListener broadcasts the result, stops the service and unregisters itself.
 * ResultBroadcastReceiver turns the broadcast back into a success or failure call on a
 * ChannelVideoCompressCallback, choosing by whether a compressed file came with it.
 */
package com.elvavo.elvavo.utils.compress;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import java.util.ArrayList;
import java.util.Iterator;
import com.elvavo.Log;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import com.elvavo.utils.ChannelVideoCompressCallback;
import java.io.File;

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
    /**
     * Keyed by media path and written in onHandleWork. MessageListener removes only its own entry
     * inside the per-path listener, so the outer entry for a path stays in place and is reused by
     * later requests for the same file.
     */
    ArrayMap<String, CompressListener> compressListeners = new ArrayMap<>();

    /**
     * Packs the three identifiers into extras of an ACTION_COMPRESS intent, which is the only
     * action onHandleWork acts on.
     */
    public static void enqueueCompress(Context context, String mediaPath, String channelId, String messageId) {
        Intent serviceIntent = new Intent(context, ChannelVideoCompressService.class);
        serviceIntent.setAction(ACTION_COMPRESS);
        serviceIntent.putExtra(EXTRA_MEDIA_PATH, mediaPath);
        serviceIntent.putExtra(EXTRA_CHANNEL_ID, channelId);
        serviceIntent.putExtra(EXTRA_MESSAGE_ID, messageId);

        // JobIntentService expects the same job id every time work is enqueued for a given service
        // class, so this constant should not vary between calls.
        ChannelVideoCompressService.enqueueWork(context, ChannelVideoCompressService.class, 0x47, serviceIntent);
    }

    public ChannelVideoCompressService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because it needs the service Context, and it must exist before onHandleWork
        // submits work to it.
        compressManager = new VideoCompressManager(this);
    }

    @Override
    public void onDestroy() {
        // ExecutorService.shutdown stops new submissions, while tasks already queued on the
        // manager's thread are still allowed to run.
        compressManager.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with any other action are ignored silently.
        if (ACTION_COMPRESS.equals(intent.getAction())) {
            String mediaPath = intent.getStringExtra(EXTRA_MEDIA_PATH);
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);

            // one shared listener per media path, fanning out to every message waiting on it
            CompressListener listener = compressListeners.get(mediaPath);
            // The map is read back after the put so that listener always refers to the instance
            // stored for this path.
            if (listener == null)
            {
                compressListeners.put(mediaPath, new CompressListener(this));
                listener = compressListeners.get(mediaPath);
            }
            listener.addListener(messageId, new MessageListener(this, messageId, channelId, mediaPath));
            // Called for every request, even when the path is already known. The manager reuses
            // its cached task for the path and submits it again, and the compression itself runs
            // on the manager's executor thread.
            compressManager.compress(mediaPath, listener);
        }
    }

    /**
     * With a null result the compressed-file extra is left out, and ResultBroadcastReceiver reads
     * that missing extra as a failure.
     */
    void sendResultBroadcast(VideoCompresser.Result result, String mediaPath, String channelId, String messageId) {
        Intent broadcast = new Intent(ACTION_BROADCAST_RESULT);
        broadcast.putExtra(EXTRA_CHANNEL_ID, channelId);
        broadcast.putExtra(EXTRA_MESSAGE_ID, messageId);
        broadcast.putExtra(EXTRA_MEDIA_PATH, mediaPath);
        if (result != null) {
            broadcast.putExtra(EXTRA_COMPRESSED_FILE, result.file);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Registered with the manager once per media path. It forwards each compression event to every
     * message listener registered under that path, keyed by message id, so a later add for the
     * same id replaces the earlier one.
     */
    static class CompressListener implements VideoCompressManager.CompressListener
    {

        final ChannelVideoCompressService service;

        CompressListener(ChannelVideoCompressService service)
        {
            this.service = service;
            listeners = new ArrayMap<>();
        }

        public void addListener(String messageId, VideoCompressManager.CompressListener listener)
        {
            listeners.put(messageId, listener);
        }

        public void removeListener(String messageId)
        {
            listeners.remove(messageId);
        }

        @Override
        public void onStart(String path)
        {
            String key;
            // This loop walks the live key set, which works because MessageListener.onStart only
            // logs and does not change the map.
            for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); listeners.get(key).onStart(path))
            {
                key = iterator.next();
            }

        }

        @Override
        public void onCompleted(VideoCompresser.Result result, String path)
        {
            String key;
            // The loop iterates over a snapshot of the keys because each MessageListener removes
            // its own entry during this callback, and the snapshot keeps every listener registered
            // at the start from being skipped.
            for (Iterator<String> iterator = new ArrayList<>(listeners.keySet()).iterator(); iterator.hasNext(); listeners.get(key).onCompleted(result, path))
            {
                key = iterator.next();
            }

        }

        @Override
        public void onFailure(String path)
        {
            String key;
            for (Iterator<String> iterator = new ArrayList<>(listeners.keySet()).iterator(); iterator.hasNext(); listeners.get(key).onFailure(path))
            {
                key = iterator.next();
            }

        }

        @Override
        public void onCancelled()
        {
            String key;
            for (Iterator<String> iterator = new ArrayList<>(listeners.keySet()).iterator(); iterator.hasNext(); listeners.get(key).onCancelled())
            {
                key = iterator.next();
            }

        }

        private ArrayMap<String, VideoCompressManager.CompressListener> listeners;
    }

    /**
     * Holds the ids of one request, so that a shared compression of one file can be reported
     * separately to each message that asked for it.
     */
    static class MessageListener implements VideoCompressManager.CompressListener
    {
        final ChannelVideoCompressService service;
        final String messageId;
        final String channelId;
        final String mediaPath;

        MessageListener(ChannelVideoCompressService service, String messageId, String channelId, String mediaPath)
        {
            this.service = service;
            this.messageId = messageId;
            this.channelId = channelId;
            this.mediaPath = mediaPath;
        }


        @Override
        public void onStart(String path)
        {
            Log.debug(ChannelVideoCompressService.TAG, (new StringBuilder()).append("compress>>> start:").append(messageId).toString());
        }


        @Override
        public void onCompleted(VideoCompresser.Result result, String path)
        {
            // The broadcast goes out before the service is told to stop. Receivers get the
            // original media path here, because the task passes its own path through.
            service.sendResultBroadcast(result, path, channelId, messageId);
            service.stopSelf();
            service.compressListeners.get(mediaPath).removeListener(messageId);
            // result is non-null here, because CompressTask only calls onCompleted with a non-null
            // result.
            Log.debug(ChannelVideoCompressService.TAG, (new StringBuilder()).append("compress>>> onCompleteCompress:").append(messageId).append(" ").append(result.file.getAbsolutePath()).toString());
        }

        @Override
        public void onFailure(String path)
        {
            service.sendResultBroadcast(null, path, channelId, messageId);
            service.stopSelf();
            service.compressListeners.get(mediaPath).removeListener(messageId);
            Log.debug(ChannelVideoCompressService.TAG, (new StringBuilder()).append("compress>>> onFailure:").append(messageId).toString());
        }

        @Override
        public void onCancelled()
        {
            // No broadcast is sent on cancellation, so registered receivers get no success or
            // failure call for this message.
            service.stopSelf();
            service.compressListeners.get(mediaPath).removeListener(messageId);
            Log.debug(ChannelVideoCompressService.TAG, (new StringBuilder()).append("compress>>> onCancelled:").append(messageId).toString());
        }
    }

    /**
     * Must be registered with the same LocalBroadcastManager the service uses, or it will never
     * see the result broadcasts.
     */
    public static class ResultBroadcastReceiver extends BroadcastReceiver
    {

        public void register(LocalBroadcastManager localBroadcastManager)
        {
            localBroadcastManager.registerReceiver(this, new IntentFilter(ChannelVideoCompressService.ACTION_BROADCAST_RESULT));
        }

        public ResultBroadcastReceiver(ChannelVideoCompressCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(ChannelVideoCompressService.ACTION_BROADCAST_RESULT.equals(intent.getAction()))
            {
                String mediaPath = intent.getStringExtra(ChannelVideoCompressService.EXTRA_MEDIA_PATH);
                String channelId = intent.getStringExtra(ChannelVideoCompressService.EXTRA_CHANNEL_ID);
                String messageId = intent.getStringExtra(ChannelVideoCompressService.EXTRA_MESSAGE_ID);
                // A present file means success. The extra is only added when the manager produced
                // a Result, so a missing one covers both a failed compression and a null result.
                File file = (File)intent.getSerializableExtra(ChannelVideoCompressService.EXTRA_COMPRESSED_FILE);
                if (file != null)
                {
                    callback.onCompressSucceeded(file, new File(mediaPath), channelId, messageId);
                } else
                {
                    callback.onCompressFailed(new File(mediaPath), channelId, messageId);
                }
            }
        }

        private ChannelVideoCompressCallback callback;
    }
}
