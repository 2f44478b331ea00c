package com.elvavo.elvavo.utils.compress;

import com.elvavo.Log;

/**
 * Per-message listener. It turns the shared outcome for a media path into a result broadcast for
 * one message, then detaches itself from the shared listener.
 */
class ChannelVideoCompressService$MessageListener implements VideoCompressManager$CompressListener
{
    final ChannelVideoCompressService service;
    final String messageId;
    final String channelId;
    final String mediaPath;

    ChannelVideoCompressService$MessageListener(ChannelVideoCompressService service, String messageId, String channelId, String mediaPath)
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
    public void onCompleted(VideoCompresser$Result result, String path)
    {
        service.sendResultBroadcast(result, path, channelId, messageId);
        service.stopSelf();
        // Only this message's entry is dropped. The shared listener stays in compressListeners for
        // later messages on the same path.
        service.compressListeners.get(mediaPath).removeListener(messageId);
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

    /**
     * Cancellation sends no broadcast, so receivers hear neither success nor failure for this
     * message.
     */
    @Override
    public void onCancelled()
    {
        service.stopSelf();
        service.compressListeners.get(mediaPath).removeListener(messageId);
        Log.debug(ChannelVideoCompressService.TAG, (new StringBuilder()).append("compress>>> onCancelled:").append(messageId).toString());
    }
}
