/*
 * Wraps a caller's transfer listener so that each of its four events reaches the main thread
 * instead of the transfer thread. Every event builds a Runnable that captures its arguments and
 * goes through post, which drops it when no listener was given.
 */
package com.elvavo.chat;

import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Map;

/**
 * Passes the progress of a channel image transfer to the caller's listener (may be null) on the
 * main thread.
 */
class ElvavoCCC$ChannelImageProgressListener implements _ProgressListener
{
    final String channelId;
    /**
     * May be null. In that case post drops every event, so the anonymous runnables never call a
     * null listener.
     */
    private final _ProgressListener callback;

    ElvavoCCC$ChannelImageProgressListener(final String channelId, final _ProgressListener callback) {
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void onStart(final UploadItem uploadItem, final long length) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(uploadItem, length);
            }
        });
    }

    @Override
    public void onProgress(final long progress) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
            }
        });
    }

    @Override
    public void onComplete(final int code, final String message, final UploadItem targetItem, final Map<String, String> fileUrlPath) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(code, message, targetItem, fileUrlPath);
            }
        });
    }

    @Override
    public void onError(final int code, final UploadItem targetItem) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, targetItem);
            }
        });
    }

    /**
     * Checking here rather than in each run keeps the null-listener handling in one place. The
     * runnable is still created, then simply discarded.
     */
    private void post(Runnable runnable) {
        if (callback != null) {
            ElvavoServiceExecutor.postToMainThread(runnable);
        }
    }
}
