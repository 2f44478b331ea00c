/*
 * Drives the download and upload state of a chat bubble that shows a file, and leaves the drawing
 * to subclasses through abstract hooks. A download is started in saveContent or joined in
 * showAccountDialog. Its progress, completion and stop callbacks come back through the media util.
 * Uploads are picked up in resumeUpload from the upload manager and reported through the progress
 * listener methods. Each callback first checks that it concerns this bubble's message, then posts
 * to the UI thread to update the three state flags and call the matching hook.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.utils.ChatRoomMediaUploadManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChatRoomBaseFileBubble extends ChatRoomBubble implements _ProgressListener, ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback{
    /**
     * Flags written on the UI thread by the callbacks below: uploading while upload progress
     * arrives, loading while a download waits for its first bytes, and progressing once download
     * bytes are reported.
     */
    protected boolean isUploading;
    protected boolean isProgressing;
    protected boolean isLoading;

    protected View contentView;
    /**
     * Stop flag for the tracked download: either a new one passed to getEmbeddedData or the
     * cancelFlag of a download already running; null when no download is tracked.
     */
    protected AtomicBoolean cancelToken;

    ChatRoomBaseFileBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        // The id returned by the subclass must exist in the layout, or contentView is null and the
        // next line throws.
        contentView = this.itemView.findViewById(getLongClickViewId());
        contentView.setOnClickListener(this);
    }

    protected abstract void onDownloadReady();

    protected abstract void onUploadPending();

    protected abstract void onUploadFailed();

    protected abstract void onUploadDone();

    @Override
    protected void onBind(List<MessageHolder> messageHolders) {
        // All transfer state is cleared on every bind so nothing from the message previously bound
        // here carries over; late callbacks for that message are also dropped by isCurrentChat.
        isUploading = false;
        isProgressing = false;
        isLoading = false;
        cancelToken = null;
    }

    @Override
    public void saveContent() {
        ElvavoMessage message = messageView.getElvavoMessage();
        String size = "0KB";

        // a file that is already available is shown directly, otherwise it is downloaded
        if (isFileAvailable(message.getLocalPath())) {
            showFile(message.getLocalUri(), null);
        } else {
            // With file info the status reads "0KB / " plus the formatted total size; without it,
            // just "0KB".
            if (messageView.getFileInfo() != null) {
                size = "0KB / " + Utils.formatFileSize(messageView.getFileInfo().size);
            }

            isLoading = true;
            // Each request gets a fresh token, so setting it later stops only this download.
            cancelToken = new AtomicBoolean(false);
            // This bubble is the callback, so results return through onEmbeddedDataDownloaded,
            // onDownloadProgress and onDownloadStopped.
            ElvavoMediaUtil.getInstance().getEmbeddedData(message, this, new Object(), cancelToken);

            setStatusText(size);
        }
    }

    protected void hasStoragePermission() {
        if (cancelToken != null) {
            // Setting the shared flag asks the tracked download to stop; with no tracked download
            // this does nothing.
            cancelToken.set(true);
        }
    }

    /**
     * Returns true only when a download of this file's URL is already registered with the media
     * util, which this bubble then joins. When none is running and no local path is set, a new
     * download may start through saveContent, but the result is still false, as it is when there
     * is no URL.
     */
    protected boolean showAccountDialog() {
        boolean isDownloading = false;

        String url = messageView.getFileInfo() == null ? null : messageView.getFileInfo().getUrl();
        if (url != null) {
            ElvavoMediaUtil.MediaDownloadInfo info = ElvavoMediaUtil.getInstance().getDownloadInfo(url);
            if (info != null) {
                // Skips adding the same bubble twice when it is bound again to a message whose
                // download it already follows.
                if (!info.callbacks.contains(this)) {
                    info.callbacks.add(this);
                }
                isDownloading = true;

                // Taking the running download's flag means cancelling from here stops that same
                // transfer.
                cancelToken = info.cancelFlag;

                isProgressing = false;
                isLoading = true;
                onDownloadReady();
            } else if (TextUtils.isEmpty(messageView.getLocalFilePath())){
                // no local copy yet: start the download if the data usage settings allow it
                if (DataUsageSettingsUtils.shouldAutoDownload(activity, message.getContentType(), messageView)) {
                    saveContent();
                }
            }
        }

        return isDownloading;
    }

    /**
     * Returns true for any outgoing message still in OUTGOING_DELIVERING, even when the manager
     * reports no upload for it; only a live upload gets this bubble as a listener.
     */
    protected boolean resumeUpload() {
        boolean isUploading = false;

        if (getDirection() == IM800Message.MessageDirection.OUTGOING
                && message.getStatus() == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
            isUploading = true;
            ChatRoomMediaUploadManager manager = ChatRoomMediaUploadManager.getInstance();
            if (manager.isUploading(message.getMessageId())) {
                manager.addProgressListener(message.getMessageId(), this);
                // Replaying the bytes already sent lets the bar resume where the upload stands;
                // with no count yet, the pending state is shown.
                final Long uploadProgress = manager.getUploadedBytes(message.getMessageId());
                if (uploadProgress != null) {
                    onBytesTransferred(uploadProgress);
                } else {
                    onUploadPending();
                }
            }
        }

        return isUploading;
    }

    @Override
    public void onEmbeddedDataDownloaded(final Uri destinationUri, final String messageId, Object optionalParam) {
        final MainActivity activity = MainActivity.getInstance();
        // Results for another message, or with no activity, are dropped; the view updates are
        // posted to the UI thread.
        if (isCurrentChat(activity, messageId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isProgressing = false;
                    isLoading = false;
                    cancelToken = null;

                    showFile(destinationUri, messageId);
                }
            });
        }
    }

    @Override
    public void onDownloadStopped(final String source, Object optionalParam) {
        final MainActivity activity = MainActivity.getInstance();
        if (isCurrentChat(activity, source)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isProgressing = false;
                    isLoading = false;
                    cancelToken = null;

                    showCachedFile(source);
                }
            });
        }
    }

    protected abstract void showCachedFile(String source);

    @Override
    public void onDownloadProgress(final String messageId, Object optionalParam, final int bytesSent, final int bytesTotal) {
        final MainActivity activity = MainActivity.getInstance();
        if (isCurrentChat(activity, messageId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first progress report moves the bubble from loading to progressing.
                    isLoading = false;
                    isProgressing = true;
                    showProgress(messageId, bytesSent, bytesTotal);
                }
            });
        }
    }

    @Override
    public void onUploadProgress(final UploadItem localItem, final long bytesSent) {
        final MainActivity activity = MainActivity.getInstance();

        String fileUrl = messageView.getLocalFilePath();
        String localItemUrl = localItem.getLocalFilePath();

        // Upload progress is matched by local file path rather than message id, and only on
        // outgoing bubbles.
        if (activity != null && messageView.isOutgoing() && localItemUrl.equals(fileUrl)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isUploading = true;
                    updateUploadProgress(bytesSent);
                }
            });
        }
    }

    @Override
    //update upload progress on the UI
    public void onBytesTransferred(final long bytesDownloaded) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isUploading = true;
                    updateUploadProgress(bytesDownloaded);
                }
            });
        }
    }

    @Override
    public void onUploadComplete(int code, String message, UploadItem localItem, Map<String, String> flags) {
        final MainActivity activity = MainActivity.getInstance();

        if (activity != null && messageView.isOutgoing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isUploading = false;
                    onUploadDone();
                }
            });
        }
    }

    @Override
    public void onUploadError(int errorCode, UploadItem localItem) {
        final MainActivity activity = MainActivity.getInstance();

        if (activity != null && messageView.isOutgoing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isUploading = false;
                    onUploadFailed();
                }
            });
        }
    }

    private boolean isCurrentChat(MainActivity activity, String id) {
        // False when the activity is gone, no message id is bound, or the ids differ.
        return activity != null && messageId != null && messageId.equals(id);
    }

    protected abstract void onReset();

    protected abstract void showFile(Uri uri, String messageId);

    protected abstract void showProgress(String messageId, int bytesSent, int bytesTotal);

    protected abstract void updateUploadProgress(long bytesSent);

    protected abstract void setStatusText(String text);

    protected abstract void updateDownloadProgress(long bytesDownloaded);
}
