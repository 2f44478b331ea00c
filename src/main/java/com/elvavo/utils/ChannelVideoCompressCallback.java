package com.elvavo.utils;

import java.io.File;

/**
 * Result of compressing a channel video before it is uploaded: the compressed file first, then
 * the original one, the channel and the reference id given with the compress request.
 */
public interface ChannelVideoCompressCallback {

    void onCompressSucceeded(File compressedFile, File originalFile, String channelId, String referenceId);

    void onCompressFailed(File originalFile, String channelId, String referenceId);
}
