package com.elvavo.elvavo.utils.compress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.utils.ChannelVideoCompressCallback;

import java.io.File;

/**
 * Turns result broadcasts back into callback calls. It must be registered through register before
 * results are sent, because local broadcasts are not replayed to later receivers.
 */
public class ChannelVideoCompressService$ResultBroadcastReceiver extends BroadcastReceiver
{

    public void register(LocalBroadcastManager localBroadcastManager)
    {
        localBroadcastManager.registerReceiver(this, new IntentFilter(ChannelVideoCompressService.ACTION_BROADCAST_RESULT));
    }

    public ChannelVideoCompressService$ResultBroadcastReceiver(ChannelVideoCompressCallback callback)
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
            File file = (File)intent.getSerializableExtra(ChannelVideoCompressService.EXTRA_COMPRESSED_FILE);
            // The compressed-file extra is present only on success, so its absence means failure.
            // Cancelled runs send nothing and never reach here.
            if (file != null)
            {
                // The original is rebuilt from the media path, so that extra must be non-null or
                // new File throws.
                callback.onCompressSucceeded(file, new File(mediaPath), channelId, messageId);
            } else
            {
                callback.onCompressFailed(new File(mediaPath), channelId, messageId);
            }
        }
    }

    private ChannelVideoCompressCallback callback;
}
