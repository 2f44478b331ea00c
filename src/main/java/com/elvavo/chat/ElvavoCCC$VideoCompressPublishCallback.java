package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.utils.ChannelVideoCompressCallback;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;

/**
 * Publishes a video post once its video was compressed: with the compressed file, or with the
 * original one when compressing failed.
 */
class ElvavoCCC$VideoCompressPublishCallback implements ChannelVideoCompressCallback
{
    final DBChannelPost post;
    final DBChannelPostMediaItem mediaItem;
    final ElvavoCCC$PublishMessageResponseCallBack callback;

    ElvavoCCC$VideoCompressPublishCallback(final DBChannelPost post, final DBChannelPostMediaItem mediaItem,
                                          final ElvavoCCC$PublishMessageResponseCallBack callback) {
        this.post = post;
        this.mediaItem = mediaItem;
        this.callback = callback;
    }

    @Override
    public void onCompressSucceeded(final File compressedFile, final File originalFile, final String channelId, final String referenceId) {
        ElvavoServiceExecutor.submit(new ElvavoCCC$VideoCompressPublishCallback$PublishCompressedRunnable(this, compressedFile));
    }

    @Override
    public void onCompressFailed(final File originalFile, final String channelId, final String referenceId) {
        ElvavoServiceExecutor.submit(new ElvavoCCC$VideoCompressPublishCallback$PublishOriginalRunnable(this));
    }
}
