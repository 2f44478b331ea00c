package com.elvavo.elvavo.utils.compress;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fan-out listener shared by all messages on one media path. Each callback is forwarded to every
 * per-message listener registered under a message id.
 */
class ChannelVideoCompressService$CompressListener implements VideoCompressManager$CompressListener
{

    final ChannelVideoCompressService service;

    ChannelVideoCompressService$CompressListener(ChannelVideoCompressService service)
    {
        this.service = service;
        listeners = new ArrayMap<>();
    }

    public void addListener(String messageId, VideoCompressManager$CompressListener listener)
    {
        // Message ids are keys, so adding the same id twice keeps only the later listener.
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
        // The loop's update step calls the listener for the key read in the body, so every
        // registered key gets the callback once.
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); listeners.get(key).onStart(path))
        {
            key = iterator.next();
        }

    }

    @Override
    public void onCompleted(VideoCompresser$Result result, String path)
    {
        String key;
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

    private ArrayMap<String, VideoCompressManager$CompressListener> listeners;
}
