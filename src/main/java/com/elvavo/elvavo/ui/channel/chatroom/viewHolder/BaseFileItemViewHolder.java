package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.channel.ChannelDownloadFileEvent;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ChannelPostContextualCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;

/**
 * Base for file posts whose content is downloaded on demand. It also receives the media download
 * callbacks, so a holder can attach itself to a download already in progress.
 */
public abstract class BaseFileItemViewHolder extends BasicItemViewHolder<ChannelPostContextualCallback> implements ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {
    /**
     * Last state pushed through updatePostState. 1 and 2 count as an active transfer and 5 and 8
     * as pending; other values count as neither.
     */
    protected int uploadDownloadState = 0;

    protected Disposable downloadSubscription;
    /**
     * Shared with the download task, and setting it to true asks that task to stop. It is null
     * once a download completes or fails.
     */
    protected AtomicBoolean cancelFlag;

    public BaseFileItemViewHolder(ChannelPostContextualCallback callback, View itemView) {
        super(callback, itemView);
    }

    protected abstract void refreshStatus();

    protected abstract void showProgress(long progressBytes, long maxBytes);

    protected abstract void showCompletedState();

    protected abstract void showFailedState();

    protected abstract void showIdleState();

    /**
     * Restore the transfer state and subscribe to file download events posted to the RxEvent bus
     */
    protected void subscribeDownloadEvents() {
        // The cache is checked first, and the upload check runs only when no cached download info
        // exists. Idle is shown only when neither applies.
        if (!tryLoadFromCache() && !tryResumeOutgoingUpload()) {
            // Show idle icon by default
            showIdleState();
        }

        // Only events whose fileName equals this post's key start a download, so events for other
        // posts are ignored. Each call assigns a new subscription to the field;
        // unsubscribeDownloadEvents releases it.
        downloadSubscription = RxEventBus.getInstance().ofType(ChannelDownloadFileEvent.class).share().filter((Predicate<ChannelDownloadFileEvent>) event -> {
            return event.fileName.equals(postData.getPostKeyValue());
        }).subscribe((ChannelDownloadFileEvent event) -> {
            startDownload();
        });
    }

    /**
     * Unsubscribe from download events
     */
    public void unsubscribeDownloadEvents() {
        // Calling this twice, or before subscribing, does nothing.
        if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
            downloadSubscription.dispose();
            downloadSubscription = null;
        }
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        this.uploadDownloadState = state.getUploadDownloadState();
    }

    private void startDownload() {
        // A fresh flag for each download, so cancelling stops only this download. The worker gets
        // it and this holder keeps it for cancelDownload.
        cancelFlag = new AtomicBoolean(false);
        // The download runs off the UI thread, and results come back through the onEmbeddedData
        // callbacks below.
        ElvavoServiceExecutor.submit(() -> {
            ElvavoMediaUtil.getInstance().getEmbeddedDataForPost(postData, BaseFileItemViewHolder.this, new Object(), cancelFlag);
        });
        // Shows progress straight away, before the first progress callback arrives.
        this.refreshStatus();
    }

    /**
     * Cancel an ongoing file download, if any
     */
    protected void cancelDownload() {
        // Does nothing if no download was started or the last one already finished or failed.
        if (cancelFlag != null) {
            cancelFlag.set(true);
        }
    }

    /**
     * Determine if the file is in an active transfer (i.e. being downloaded or uploaded)
     * @return true if the file is being downloaded or uploaded, or false otherwise
     */
    protected boolean isTransferActive() {
        return uploadDownloadState == 1 || uploadDownloadState == 2;
    }

    /**
     * Determine if the file is to be transferred (uploaded or downloaded)
     * @return true if the file needs to be transferred, or false otherwise
     */
    protected boolean isTransferPending() {
        return uploadDownloadState == 5 || uploadDownloadState == 8;
    }

    /**
     * Try to restore the transfer state from the download cache.
     * @return true if a file is transferred or waiting to be transferred, or false otherwise
     */
    protected boolean tryLoadFromCache() {
        // The preview URL is the key into the media download table. An empty URL skips both the
        // lookup and the auto-download, and the method returns false.
        String carouselUrl = postData.getPreviewUrl();
        boolean ongoingUpload = false;

        if (!TextUtils.isEmpty(carouselUrl)) {
            ElvavoMediaUtil.MediaDownloadInfo info = ElvavoMediaUtil.getInstance().getDownloadInfo(carouselUrl);
            if (info != null) {
                // Registers this holder only once, so binding it again does not add duplicate
                // callbacks.
                if (!info.callbacks.contains(this)) {
                    info.callbacks.add(this);
                }

                ongoingUpload = true;
                // Adopts the running download's flag so cancelDownload stops that download.
                cancelFlag = info.cancelFlag;
                // Refresh status and bail out
                refreshStatus();
            } else {
                // Not downloaded. Start download if automatic download is ON
                if (!FileUtil.isExistingFile(postData.getCaption()) &&
                        DataUsageSettingsUtils.isFileAllowed(getContext(), postData.getFileName())) {
                    // Reached only when the caption is not an existing file and the data-usage
                    // settings allow this file name. The method still returns false here.
                    startDownload();
                }
            }

        }

        // True only when an existing download info was found.
        return ongoingUpload;
    }

    /**
     * Try updating progress and status for an outgoing upload.
     * @return true if the file is just being uploaded, or false otherwise
     */
    protected boolean tryResumeOutgoingUpload() {
        // A post that is still processing shows indeterminate progress without asking the upload
        // manager.
        if (postData.getStatus() == IM800Message.MessageStatus.OUTGOING_PROCESSING) {
            // Show indeterminate progress bar as preprocessing status
            refreshStatus();
            return true;
        }

        // Only posts with no sender name that are in the delivering state are looked up in the
        // upload manager.
        if (TextUtils.isEmpty(postData.getSenderName()) && postData.getStatus() == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
            ChatRoomMediaUploadManager manager = ChatRoomMediaUploadManager.getInstance();
            String postKeyValue = postData.getPostKeyValue();
            if (manager.isActive(postKeyValue)) {
                // Refresh progress and size
                Long updatedBytes = manager.getUploadedBytes(postKeyValue);
                // Null means no byte count is available yet, so the view falls back to
                // indeterminate progress.
                if (updatedBytes != null) {
                    showProgress(updatedBytes, postData.getSizeBytes());
                } else {
                    refreshStatus();
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void onEmbeddedDataReady(Uri destFileUri, String messageId, Object clientContext) {
        // Views are touched only on the UI thread.
        ElvavoServiceExecutor.postToMainThread(() -> {
            // The holder may have been rebound to another post while the download ran, so results
            // for a different key are dropped.
            if (isCurrentPost(getContext(), messageId)) {
                // The caption now holds the downloaded file's relative path, and onClick opens the
                // file from there.
                postData.setCaption(FileProvider.toRelativePath(destFileUri));
                // Clearing the flag makes later cancelDownload calls do nothing.
                cancelFlag = null;
                showCompletedState();
            }
        });
    }

    @Override
    public void onEmbeddedDataProgress(String messageId, Object clientContext, int completedBytes, int totalBytes) {
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (isCurrentPost(getContext(), messageId)) {
                showProgress(completedBytes, totalBytes);
            }
        });
    }

    @Override
    public void onEmbeddedDataFailed(String messageId, Object clientContext) {
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (isCurrentPost(getContext(), messageId)) {
                cancelFlag = null;
                showFailedState();
            }
        });
    }

    /**
     * True only when the context and the post data exist and the post key equals messageId.
     */
    private boolean isCurrentPost(Context context, String messageId) {
        PostData data = getPostData();
        return context != null && data != null && data.getPostKeyValue().equals(messageId);
    }
}
