/*
 * Ties a chat bubble for a file message to the shared download and upload machinery and turns
 * their callbacks into view updates that subclasses draw. For downloads, the bubble adds itself to
 * the callbacks of the ElvavoMediaUtil MediaDownloadInfo for the message's cloud URL. It keeps
 * that info's cancelFlag as loadingDeathMonitor. Uploads are followed through
 * ChatRoomMediaUploadManager, keyed by message id. Download callbacks are filtered by message id,
 * all callbacks require an active MainActivity, and all are posted to the main thread. There the
 * downloading, uploading and waitingForDownload flags change before the abstract show methods run.
 * bindMessage clears that state for each newly bound message.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChatRoomBaseFileBubble extends ChatRoomBubble implements _ProgressListener, ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {
    /**
     * Cancel flag shared with the MediaDownloadInfo of the download this bubble follows; null
     * until the bubble attaches to one, and set back to null when that download reports ready or
     * failed.
     */
    protected AtomicBoolean loadingDeathMonitor;
    /**
     * waitingForDownload is true from a resumed download until the first progress report, and
     * downloading from then until ready or failed. uploading is true from upload start or progress
     * until completion or error.
     */
    protected boolean downloading;
    protected boolean uploading;
    protected boolean waitingForDownload;

    ChatRoomBaseFileBubble(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindMessage(final RoomStateMessage message) {
        // Clears per-message state so flags and a cancel flag picked up for a previously bound
        // message do not carry over to this one.
        uploading = false;
        downloading = false;
        waitingForDownload = false;
        loadingDeathMonitor = null;
    }

    /**
     * Sets the cancel flag of the download this bubble follows; when no flag is held yet,
     * onFailure first looks the download up by URL and attaches to it.
     */
    protected void getSelectedBubbleDrawable() {
        if (loadingDeathMonitor != null) {
            loadingDeathMonitor.set(true);
        } else {
            onFailure();
        }
    }

    /**
     * Returns without effect when the message has no cloud URL or no download is registered for
     * it. Otherwise it adds this bubble to the download's callbacks once, since the contains check
     * prevents duplicate notifications. It then adopts the download's cancelFlag and sets it to
     * true.
     */
    private void onFailure() {
        Log.debug("Looking for Loading Callback...");
        RoomMediaInfo mediaInfo = message.getMediaInfo();
        if (TextUtils.isEmpty(mediaInfo.cloudUrl)) {
            Log.error("Missing Downloading remote files!");
            return;
        }
        ElvavoMediaUtil.MediaDownloadInfo downloadInfo = ElvavoMediaUtil.getInstance().getDownloadInfo(mediaInfo.cloudUrl);
        if (downloadInfo == null) {
            Log.error("Missing Downloading Info!");
            return;
        }
        if (!downloadInfo.callbacks.contains(this)) {
            downloadInfo.callbacks.add(this);
        }
        loadingDeathMonitor = downloadInfo.cancelFlag;
        if (loadingDeathMonitor != null) {
            loadingDeathMonitor.set(true);
        } else {
            Log.error("Missing Loading Death Monitor!");
        }
    }

    /**
     * Returns true only when a download for the message's cloud URL is already registered, after
     * reattaching to it. Otherwise, with no local file and the data usage settings allowing this
     * file name, it asks eventListener.saveMessage to handle the message but still returns false.
     */
    protected boolean resumeDownloading() {
        Log.debug("Resume downloading...");
        if (!message.hasMediaContent()) {
            return false;
        }
        final RoomMediaInfo mediaInfo = message.getMediaInfo();
        final String serverUrl = mediaInfo.cloudUrl;
        if (TextUtils.isEmpty(serverUrl)) {
            Log.error("Missing Server URL!");
            return false;
        }
        final ElvavoMediaUtil.MediaDownloadInfo downloadInfo = ElvavoMediaUtil.getInstance().getDownloadInfo(serverUrl);
        if (downloadInfo != null) {
            Log.debug("Resume downloading with new Info.");
            if (!downloadInfo.callbacks.contains(this)) {
                downloadInfo.callbacks.add(this);
            }
            loadingDeathMonitor = downloadInfo.cancelFlag;
            // Stays in the waiting phase until onEmbeddedDataProgress reports bytes and switches
            // to downloading.
            downloading = false;
            waitingForDownload = true;
            showResumedDownload();
            return true;
        } else if (TextUtils.isEmpty(mediaInfo.localPath) && DataUsageSettingsUtils.isFileAllowed(context, mediaInfo.fileName)) {
            Log.error("Resume downloading Request with Download files!");
            eventListener.saveMessage(message);
        } else {
            Log.error("Missing Download Info for loading file!");
        }
        return false;
    }

    /**
     * Returns true for any outgoing message still delivering, even when the upload manager has no
     * active upload for it, and false otherwise. With an active upload the bubble becomes its
     * listener and replays the current state at once: known uploaded bytes go through onProgress,
     * and a null count shows the pending view.
     */
    protected boolean resumeUpload() {
        // Re-Assign Upload Listener.
        if (message.direction == IM800Message.MessageDirection.OUTGOING && message.status == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
            final ChatRoomMediaUploadManager uploadManager = ChatRoomMediaUploadManager.getInstance();
            if (uploadManager.isActive(message.messageId)) {
                uploadManager.setUploadListener(message.messageId, this);
                final Long total = uploadManager.getUploadedBytes(message.messageId);
                if (total != null) {
                    onProgress(total);
                } else {
                    showOutgoingPending();
                }
            }
            return true;
        }
        return false;
    }

    protected abstract void showResumedDownload();

    protected abstract void showOutgoingPending();

    @Override
    public void onEmbeddedDataReady(final Uri localUri, final String messageUID, Object data) {
        // These callbacks may arrive off the main thread. They are dropped unless a MainActivity
        // is active and the id matches the bound message; state changes and view updates then run
        // on the main thread.
        if (matchesMessage(MainActivity.getActiveInstance(), messageUID)) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                downloading = false;
                waitingForDownload = false;
                loadingDeathMonitor = null;
                onFileReady(localUri, messageUID);
            });
        }
    }

    protected abstract void onFileReady(Uri localUri, String chatId);

    @Override
    public void onEmbeddedDataFailed(final String messageId, Object data) {
        if (matchesMessage(MainActivity.getActiveInstance(), messageId)) {
            // Clears the download state exactly as on success, then passes the id to
            // showDownloadComplete rather than onFileReady.
            ElvavoServiceExecutor.postToMainThread(() -> {
                downloading = false;
                waitingForDownload = false;
                loadingDeathMonitor = null;
                showDownloadComplete(messageId);
            });
        }
    }

    @Override
    public void onEmbeddedDataProgress(final String messageId, Object data, final int value, final int count) {
        if (matchesMessage(MainActivity.getActiveInstance(), messageId)) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                // The first progress report ends the waiting phase started by resumeDownloading.
                waitingForDownload = false;
                downloading = true;
                showDownloadProgress(messageId, value, count);
            });
        }
    }

    protected abstract void showDownloadProgress(String uri, int value, int max);

    protected abstract void showDownloadComplete(String chatId);

    @Override
    public void onProgress(final long uploadedBytes) {
        MainActivity activity = MainActivity.getActiveInstance();
        // The listener is set for this message's upload only (setUploadListener by message id).
        if (activity != null && message.hasMediaContent()) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                uploading = true;
                showUploadProgress(uploadedBytes);
            });
        }
    }

    protected abstract void showUploadProgress(long uploadedBytes);

    @Override
    public void onStart(UploadItem item, final long uploadingBytes) {
        if (MainActivity.getActiveInstance() != null) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                // Unlike the other upload callbacks, the media content check here happens when the
                // posted task runs rather than before posting.
                if (message.hasMediaContent()) {
                    uploading = true;
                    showUploadStarted(uploadingBytes);
                }
            });
        }
    }

    protected abstract void showUploadStarted(long uploadingBytes);

    @Override
    public void onComplete(final int statusCode, final String filePath, UploadItem item, final Map<String, String> headers) {
        if (MainActivity.getActiveInstance() != null && message.hasMediaContent()) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                uploading = false;
                showUploadComplete();
            });
        }
    }

    protected abstract void showUploadComplete();

    @Override
    public void onError(int result, UploadItem item) {
        if (MainActivity.getActiveInstance() != null && message.hasMediaContent()) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                uploading = false;
                showUploadFailed();
                // Logs Analytics
                Analytics.logEvent(EventCategories.FileSharing.Single.fileUploadFailure);
            });
        }
    }

    protected abstract void showUploadFailed();

    protected abstract void updateFileSize();

    /**
     * False when no activity is active or no message is bound; otherwise compares the bound
     * message's id with the callback's id.
     */
    private boolean matchesMessage(Context context, String messageUid) {
        return context != null && message != null && message.messageId.equals(messageUid);
    }
}
