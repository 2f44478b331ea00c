package com.elvavo.utils;

import java.io.File;

/**
 * Result of compressing a channel video before it is uploaded. The reference id is the one given
 * with the compress request.
 */
public interface ChannelVideoCompressCallback {

    void onCompressSucceeded(File videoFile, File resultFile, String videoPath, String referenceId);

    void onCompressFailed(File videoFile, String videoPath, String referenceId);
}
