/*
 * Pluggable video compression: an implementation gets source and destination paths, a format and a
 * callback.
 */
package com.elvavo.provider;

import com.elvavo.utils.ChannelVideoCompressCallback;

public interface IChannelVideoCompressProvider {
    void compressVideo(String srcPath, String destPath, String videoFormat, ChannelVideoCompressCallback channelVideoCompressCallback);
}
