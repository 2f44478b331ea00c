/*
 * Shows an image message bubble in a chat room and drives its thumbnail display, download state
 * and upload state. onBind clears the transfer flags and loads the best available image file. It
 * then attaches to a running download or starts an automatic one, syncs the outgoing upload state,
 * and sets the control button from the flags that result. Callbacks from the image downloader, the
 * upload manager and the thumbnail helpers each switch to the UI thread and update the same flags
 * and views, often by reloading the image. The flags downloadQueued, downloadInProgress and
 * uploading decide what a tap on the image does.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.image.CrossFadeBitmapDisplayer;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.elvavo.utils.image.ImageRadius;
import com.elvavo.elvavo.utils.image.ElvavoRoundedBitmapDisplayer;
import com.elvavo.elvavo.widget.AlphaCompositeImageView;
import com.elvavo.elvavo.widget.CustomFontTextView;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The bubble is its own listener for download and upload progress, so one instance gets callbacks
 * for whatever message it is bound to at that moment; the download callbacks compare the message
 * id with the bound one before touching views.
 */
class ChatRoomImageBubble extends ChatRoomBubble implements _ProgressListener, ElvavoImageUtil.ImageUtilCallback {

    private static final String simpleName = ChatRoomImageBubble.class.getSimpleName();

    /**
     * Layout pair for this bubble type: the right-side layout first, then the left-side one.
     */
    public static final int[] bubbleLayouts = new int[]{R.layout.chat_room_bubble_image_right, R.layout.chat_room_bubble_image_left};

    private View messageDisplay;

    private AlphaCompositeImageView imageView;
    private ImageView controlButton;
    private CircularProgressView progressBar;
    private CircularProgressView uploadProgressBar;
    private View downloadButtonContainer;

    /**
     * Shared with the download task; setting it to true requests cancellation. It is created in
     * startDownload or taken from an already running download in showAccountDialog, and it is null
     * when no download is tracked.
     */
    private AtomicBoolean downloadCancelFlag;

    /**
     * These three flags are reset on every bind; while any is true, the last block of onBind
     * leaves the control button as the download or upload logic set it.
     */
    private boolean downloadQueued;
    private boolean downloadInProgress;
    private boolean uploading;

    /**
     * Message id of the previous load; a different id means the view was recycled for another
     * message, so the old image is cleared.
     */
    private String lastImageKey = null;
    /**
     * Absolute path of the last file shown; when the same message switches to another file, the
     * change triggers a cross-fade.
     */
    private String lastFilePath = null;

    /**
     * Set by the thumbnail-cache callback and used as a last-resort image source; onBind clears
     * it, so it lasts only until the next bind.
     */
    private File miniThumbnail = null;

    /**
     * Set when a download finishes so the next image load passes allowReset even for the same
     * message; that load clears it again.
     */
    private boolean imageJustDownloaded;

    /**
     * Looks up the bubble's views; a long click on the caption text is forwarded to the image
     * container so both share one long-click handling.
     */
    ChatRoomImageBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        imageView = (AlphaCompositeImageView) rootView.findViewById(R.id.msg_image);
        imageView.setDrawingCacheEnabled(true);

        controlButton = (ImageView) rootView.findViewById(R.id.media_control_button);
        downloadButtonContainer = rootView.findViewById(R.id.download_button_container);
        progressBar = (CircularProgressView) rootView.findViewById(R.id.media_progress_bar);
        uploadProgressBar = (CircularProgressView) rootView.findViewById(R.id.media_upload_progress_bar);

        messageText = (TextView) rootView.findViewById(R.id.msg_body);
        messageText.setOnClickListener(this);
        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return messageDisplay.performLongClick();
            }
        });

        messageDisplay = rootView.findViewById(R.id.msg_display);
        messageDisplay.setOnClickListener(this);
    }

    @Override
    protected String getPreviewText() {
        // Reply previews use the remote file URL, which is null when the message has no embedded
        // file.
        return getFileUrl();
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_image);
    }

    /**
     * Order matters: the flags are cleared first and the image is loaded. Then showAccountDialog
     * and updateOutgoingState may set downloadQueued or uploading. Only if neither claimed the
     * control button does the final block choose how it looks.
     */
    @Override
    protected void onBind(List<MessageHolder> loadingTasks) {
        uploading = false;
        downloadInProgress = false;
        downloadQueued = false;
        miniThumbnail = null;

        hasStoragePermission();

        messageDisplay.setBackgroundResource(getBackgroundRes(loadingTasks));
        progressBar.setColor(activity.getResources().getColor(R.color.conf_chat_room_bg));

        showAccountDialog();

        updateOutgoingState();

        if (!downloadQueued && !downloadInProgress && !uploading) {
            progressBar.setProgress(0);
            // A fully cached image needs no control button.
            if (isCachedLocally()) {
                controlButton.setVisibility(View.GONE);
                downloadButtonContainer.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(messageView.getLocalPath()) || !acceptsFile(messageView.getEmbeddedFile())) {
                // A failed outgoing delivery shows the upload icon, and onItemClick then resends
                // on tap.
                if (message.getStatus() == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED) {
                    controlButton.setImageResource(R.drawable.bubble_upload);
                    controlButton.setVisibility(View.VISIBLE);
                    downloadButtonContainer.setVisibility(View.VISIBLE);
                } else if (messageView.getLocalPath() != null) {
                    controlButton.setVisibility(View.GONE);
                    downloadButtonContainer.setVisibility(View.GONE);
                } else {
                    controlButton.setImageResource(R.drawable.bubble_download);
                    controlButton.setVisibility(View.VISIBLE);
                    downloadButtonContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Replaces the time label with the expired text and hides the control.
                timeText.setText(activity.getString(R.string.expired));
                controlButton.setVisibility(View.GONE);
                downloadButtonContainer.setVisibility(View.GONE);
            }
        }

        applyStatusStyle();
    }

    /**
     * Chooses and shows the image for the bound message. It tries sources in order: the local
     * path, the cached '.thumb' file for the URL, the stored image path if it is a valid image,
     * the mini thumbnail, and finally the attachment of a message still being delivered. With no
     * source, it shows a grey placeholder and requests a thumbnail cache update, whose callback
     * calls this method again.
     */
    private void hasStoragePermission() {
        boolean newImage = !messageId.equals(lastImageKey);
        if (newImage) {
            // Clear the previous message's image at once so a recycled view does not show it.
            imageView.setImageResource(0);
        }

        float ratio = messageView.getImageRatio();
        // Zero, negative or NaN values fail the > 0 test and fall back to a square hint of 1; for
        // example NaN > 0 is false, so ratio becomes 1.
        if (!(ratio > 0)) {
            ratio = 1;
        }

        imageView.setDrawableDimensionHint(ratio);

        String url = getFileUrl();
        String tempPath = messageView.getLocalPath();
        File file = null;

        if (!TextUtils.isEmpty(tempPath)) {
            file = new File(tempPath);
        } else if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String imageKey = ElvavoImageUtil.getInstance().getImageKey(uri);
            // The small thumbnail is cached under the image key plus '.thumb', while the full
            // image uses the bare key, as in isCachedLocally.
            String thumbTag = imageKey + ".thumb";
            file = MediaCache.getInstance().getCachedFile(thumbTag);
        }

        // Reached when there is no local path and either there is no URL or getCachedFile returned
        // null.
        if (file == null) {
            String propertyPath = messageView.getImagePath();
            if (!TextUtils.isEmpty(propertyPath)) {
                File imageFile = new File(propertyPath);
                if (ImageHelper.isValidImageFile(imageFile)) {
                    file = imageFile;
                }
            }

            if (file == null && miniThumbnail != null) {
                file = miniThumbnail;
            }

            // Runs whenever the first two sources fail, even if a fallback was found. It prepares
            // a '.thumb' file from the fully cached image, and the callback reloads this view.
            loadHighQualityThumbnail();
        }

        if (file == null) {
            // Looks up an outgoing message still held in the static pending map; the weak
            // reference may already be cleared, which gives null.
            WeakReference<ElvavoMessage> reference = ElvavoMessage.pendingMessages.get(message.getMessageId());
            ElvavoMessage beingDeliveredMessage = reference == null ? null : reference.get();
            if (beingDeliveredMessage != null) {
                String path = beingDeliveredMessage.getAttachmentPath();
                if (path != null) {
                    file = new File(path);
                }
            }
        }

        if (file != null) {
            // True only when an earlier file was shown and its path differs, for example a mini
            // thumbnail followed by the downloaded image for the same message.
            boolean pathChanged = !TextUtils.isEmpty(lastFilePath) && !lastFilePath.equals(file.getAbsolutePath());

            ImageHolder imageHolder = new ImageHolder();
            imageHolder.defaultImage = 0;
            imageHolder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;
            // True for a new message or right after a download; clearing imageJustDownloaded below
            // makes later redraws of the same file pass false.
            imageHolder.allowReset = newImage || imageJustDownloaded;

            imageJustDownloaded = false;

            if (newImage) {
                imageView.setImageDrawable(null);
            }

            // Cross-fade only when the same message switches to another file
            ImageDownloader.getInstance().displayImage(imageView, imageHolder,
                    "file://" + file.getAbsolutePath(), (!newImage && pathChanged) ?
                            new CrossFadeBitmapDisplayer(250, ImageRadius.ChatRoomImageMessage.getRadius(activity)) :
                            new ElvavoRoundedBitmapDisplayer(ImageRadius.ChatRoomImageMessage.getRadius(activity))
            );
            lastFilePath = file.getAbsolutePath();
        } else {
            // Grey placeholder until MyUpdateThumbnailCacheCallback delivers a mini thumbnail and
            // reloads.
            imageView.setImageDrawable(new ColorDrawable(activity.getResources().getColor(R.color.new_grey)));

            DBMediaItem.updateThumbnailCache(messageView.getElvavoMessage(), new MyUpdateThumbnailCacheCallback());
        }

        ((CustomFontTextView) messageText).setLayoutWidth(imageView.getLayoutParams().width);

        // Stored last so the newImage check at the top compares against the previous load.
        lastImageKey = messageId;
    }

    /**
     * Attaches the bubble to a download already running for this URL, or starts one when
     * auto-download is on for this room type. It does nothing when there is no URL or a local path
     * exists.
     */
    private void showAccountDialog() {
        String url = getFileUrl();
        if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(messageView.getLocalPath())) {
            return;
        }

        ElvavoImageUtil.ImageDownloadInfo downloadInfo = ElvavoImageUtil.getInstance().getDownloadInfo(url);
        if (downloadInfo != null) {
            // The download holds only a weak reference to this bubble, and the bubble takes over
            // the download's own cancel flag so a tap can cancel it.
            downloadInfo.callback = new WeakReference<ElvavoImageUtil.ImageUtilCallback>(this);
            downloadCancelFlag = downloadInfo.cancelled;

            downloadInProgress = false;
            // Marked queued, not in progress, until the first progress callback arrives.
            downloadQueued = true;

            controlButton.setImageResource(R.drawable.bubble_cancel);
            controlButton.setVisibility(View.VISIBLE);
            downloadButtonContainer.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        } else if (DataUsageSettingsUtils.isAutoDownloadEnabled(activity, message.getRoomType())) {
            startDownload();
        }
    }

    /**
     * Acts only on outgoing messages. While delivering, it shows the cancel button and upload bar,
     * registers this bubble with the upload manager and replays the bytes already sent so the bar
     * is correct at once.
     */
    private void updateOutgoingState() {
        if (getDirection() == IM800Message.MessageDirection.OUTGOING) {
            final IM800Message.MessageStatus status = message.getStatus();
            if (status == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
                uploading = true;
                controlButton.setVisibility(View.VISIBLE);
                controlButton.setImageResource(R.drawable.bubble_cancel);
                downloadButtonContainer.setVisibility(View.VISIBLE);
                uploadProgressBar.setVisibility(View.VISIBLE);

                ChatRoomMediaUploadManager uploadMgmt = ChatRoomMediaUploadManager.getInstance();
                if (uploadMgmt.isUploading(message.getMessageId())) {
                    uploadMgmt.addProgressListener(message.getMessageId(), this);
                    Long progress = uploadMgmt.getUploadedSize(message.getMessageId());
                    if (progress != null) {
                        // For example, 512 of 1024 bytes already sent shows 50 percent straight
                        // away.
                        onUploadProgress(progress);
                    }
                }
            } else {
                hideUploadProgressForStatus(status);
            }
        }
    }

    /**
     * Hides the upload bar for statuses after the upload; any other status leaves its visibility
     * unchanged.
     */
    private void hideUploadProgressForStatus(IM800Message.MessageStatus status) {
        switch (status) {
            case OUTGOING_SERVER_RECEIVED:
            case OUTGOING_DELIVERED:
            case OUTGOING_DELIVERY_FAILED:
            case OUTGOING_CLIENT_RECEIVED:
                uploadProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * When acceptsFile returns true, the message is treated as expired. The failure callback
     * resets the flags and shows the download icon, and the lines after it hide the button again
     * and replace the time label. Otherwise it creates a new cancel flag and starts the download
     * with this bubble as its callback.
     */
    private void startDownload() {
        ElvavoMessage message = messageView.getElvavoMessage();
        MessageElementFactory.EmbeddedFile file = message.getEmbeddedFile();
        if (acceptsFile(file)) {
            // When called on the UI thread with a live activity and matching id, runOnUiThread
            // runs the reset immediately, so the hide below comes after it.
            onImageDownloadFailed(message.getMessageId());

            timeText.setText(activity.getString(R.string.expired));
            controlButton.setVisibility(View.GONE);
            downloadButtonContainer.setVisibility(View.GONE);
        } else {
            String url = file == null ? null : file.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // A missing file or empty URL does nothing and leaves the flags unchanged.
                downloadQueued = true;
                downloadInProgress = false;
                downloadCancelFlag = new AtomicBoolean(false);

                ElvavoImageUtil.getInstance().downloadImage(
                        message.getMessageId(),
                        Uri.parse(url),
                        this,
                        downloadCancelFlag);

                controlButton.setImageResource(R.drawable.bubble_cancel);
                controlButton.setVisibility(View.VISIBLE);
                downloadButtonContainer.setVisibility(View.VISIBLE);

                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Saves the downloaded bitmap on a background thread and stores its path in the message's
     * media item. The message id is captured first because the bubble may be rebound to another
     * message before the task runs.
     */
    private void cacheBitmapToFile(final Bitmap bitmap) {
        final String targetMessageId = messageId;
        ElvavoServiceExecutor.submitBackgroundTask(new Runnable() {
            @Override
            public void run() {
                File file = ChatRoomUtil.saveBitmap(bitmap);
                if (file != null && file.exists()) {
                    ManagedObjectContext objectContext = new ManagedObjectContext();
                    DBMediaItem mediaItem = ManagedObjectFactory.MediaItem.getByMessageId(targetMessageId, objectContext);
                    if (mediaItem != null) {
                        mediaItem.setImagePath(file.getAbsolutePath());

                        // Saved only when a media item exists for that id.
                        objectContext.save();
                    }
                }
            }
        });
    }

    /**
     * Only sets the shared flag; no flags or views change here, so the button keeps its cancel
     * look until a download callback updates it.
     */
    private void cancelDownload() {
        if (downloadCancelFlag != null) {
            downloadCancelFlag.set(true);
        }
    }

    private String getFileUrl() {
        MessageElementFactory.EmbeddedFile embeddedFile = messageView.getEmbeddedFile();
        return embeddedFile != null ? embeddedFile.url : null;
    }

    /**
     * True when the full image sits in the media cache under the bare image key, not the '.thumb'
     * key; an empty URL counts as not cached.
     */
    private boolean isCachedLocally() {
        boolean isCached = false;

        String url = getFileUrl();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String imageKey = ElvavoImageUtil.getInstance().getImageKey(uri);
            File thumbFile = MediaCache.getInstance().getCachedFile(imageKey);
            isCached = thumbFile != null;
        }

        return isCached;
    }

    /**
     * Used on tap while uploading: asks the host to cancel the upload and, if that succeeds,
     * refreshes this message's row.
     */
    private void retrySend() {
        if (callback.cancelMediaUpload(messageView.getElvavoMessage())) {
            callback.refreshMessage(messageId);
        }
    }

    /**
     * Ignored unless the activity exists and the id matches the bound message, because a recycled
     * bubble can receive callbacks for a message it no longer shows. The bitmap is saved first,
     * then the UI update clears all download state and reloads the image with reset allowed.
     */
    @Override
    public void onImageDownloaded(String messageId, Uri thumbnailUrl, final Bitmap bitmap) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity != null && this.messageId != null && this.messageId.equals(messageId)) {
            cacheBitmapToFile(bitmap);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageJustDownloaded = true;
                    downloadInProgress = false;
                    downloadQueued = false;
                    downloadCancelFlag = null;
                    controlButton.setVisibility(View.GONE);
                    progressBar.c();
                    progressBar.setProgress(0);
                    downloadButtonContainer.setVisibility(View.GONE);
                    hasStoragePermission();
                }
            });
        }
    }

    /**
     * Returns the bubble to the download-icon state so a tap can retry.
     */
    @Override
    public void onImageDownloadFailed(String messageId) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity != null && this.messageId != null && this.messageId.equals(messageId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadInProgress = false;
                    downloadQueued = false;
                    downloadCancelFlag = null;
                    controlButton.setImageResource(R.drawable.bubble_download);
                    controlButton.setVisibility(View.VISIBLE);
                    downloadButtonContainer.setVisibility(View.VISIBLE);
                    progressBar.c();
                    progressBar.setProgress(0);
                }
            });
        }
    }

    /**
     * The first progress callback moves the state from queued to in progress. The percent is
     * downloaded / total * 100; for example, 300 of 1200 gives 25. A total of zero gives infinity
     * or NaN, since float division does not throw.
     */
    @Override
    public void onImageDownloadProgress(String messageId, final int downloaded, final int total) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity != null && this.messageId != null && this.messageId.equals(messageId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadQueued = false;
                    downloadInProgress = true;
                    float amount = (((float) downloaded / (float) total) * 100);
                    controlButton.setVisibility(View.VISIBLE);
                    progressBar.setProgress(amount);
                    downloadButtonContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

    /**
     * Taps on the image container are chosen by transfer state. An outgoing upload calls
     * retrySend, a failed delivery resends, and an outgoing message without a local copy
     * downloads; an incoming message starts or cancels a download. Only a cached image, or an
     * outgoing case matching none of these, opens the media viewer. Other views and edit mode use
     * the base handling.
     */
    @Override
    public void onItemClick(View itemView, int pos) {
        if (!callback.isEditMode() && itemView.getId() == getLongClickViewId()) {
            boolean defaultAction = true;
            if (!isCachedLocally()) {
                if (getDirection() == IM800Message.MessageDirection.OUTGOING) {
                    if (uploading) {
                        defaultAction = false;
                        retrySend();
                    } else if (message.getStatus() == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED) {
                        defaultAction = false;
                        callback.resendMessage(messageView.getElvavoMessage(), false);
                    } else if (!downloadQueued && messageView.getLocalPath() == null) {
                        defaultAction = false;
                        // checkNetwork gates the download, but the tap is consumed either way.
                        if (checkNetwork()) {
                            startDownload();
                        }
                    }
                } else {
                    if (!downloadQueued && !downloadInProgress) {
                        defaultAction = false;
                        if (checkNetwork()) {
                            startDownload();
                        }
                    } else {
                        // A queued or running download is cancelled.
                        defaultAction = false;
                        cancelDownload();
                    }
                }
            }

            if (defaultAction) {
                callback.openMediaViewer(messageId);
            }
        } else {
            super.onItemClick(itemView, pos);
        }
    }

    /**
     * Accepts only uploads whose file path equals the bound message's local path; a null local
     * path never matches.
     */
    @Override
    public void onUploadStart(UploadItem item, long currentSize) {
        final MainActivity activity = MainActivity.getInstance();
        String tempPath = messageView.getLocalPath();
        String itemPath = item.getFilePath();
        if (activity != null && messageView.isValid() && itemPath.equals(tempPath)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploading = true;
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    controlButton.setImageResource(R.drawable.bubble_cancel);
                    controlButton.setVisibility(View.VISIBLE);

                    downloadButtonContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Relies on the listener being registered by message id in updateOutgoingState rather than
     * checking the id here. The percent is bytes / size * 100; for example, 750 of 1500 gives 50.
     * Once bytes reach the size, the upload controls are hidden; a size of zero skips the bar and
     * hides them at once.
     */
    @Override
    public void onUploadProgress(final long bytes) {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageView.isValid()) {
                        uploading = true;
                        controlButton.setVisibility(View.VISIBLE);
                        if (messageView != null && messageView.getEmbeddedFile() != null) {
                            long messageSize = messageView.getEmbeddedFile().size;
                            if (messageSize > 0) {
                                uploadProgressBar.setProgress(((float) bytes / (float) messageSize) * 100);
                            }

                            if (bytes >= messageSize) {
                                uploading = false;
                                uploadProgressBar.setVisibility(View.GONE);
                                controlButton.setVisibility(View.GONE);
                                downloadButtonContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the upload flag and hides every transfer control; status styling is left to the next
     * bind.
     */
    @Override
    public void onUploadComplete(int responseCode, String responseMsg, UploadItem item, Map<String, String> headers) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity != null && messageView.isValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploading = false;
                    controlButton.setVisibility(View.GONE);
                    downloadButtonContainer.setVisibility(View.GONE);
                    uploadProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides the bar and button but leaves the container visible; the upload icon for failed
     * delivery appears only when onBind runs for the failed message.
     */
    @Override
    public void onUploadFailed(int responseCode, UploadItem item) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity != null && messageView.isValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploading = false;
                    uploadProgressBar.setVisibility(View.GONE);
                    controlButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Acts only when the full image is already cached under the bare key. It asks for a '.thumb'
     * version built from that file, and the callback reloads the image if the bubble still shows
     * the same message.
     */
    private void loadHighQualityThumbnail() {
        String url = getFileUrl();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String imageKey = ElvavoImageUtil.getInstance().getImageKey(uri);
            File thumbFile = MediaCache.getInstance().getCachedFile(imageKey);
            if (thumbFile != null) {
                ElvavoMediaUtil.getInstance().prepareHighQualityThumbnail(
                        imageKey + ".thumb",
                        thumbFile,
                        FileUtil.FileType.Image,
                        new MyPrepareHighQualityThumbnailCallback(messageId));
            }
        }
    }

    /**
     * Receives thumbnails requested when no image source was found, and uses only the MINI entry.
     */
    private class MyUpdateThumbnailCacheCallback implements DBMediaItem.UpdateThumbnailCacheCallback {

        @Override
        public void onThumbnailCached(final String messageId, final Hashtable<ImageHelper.ImageCacheType, File> fileCache) {
            if (!TextUtils.isEmpty(messageId)) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null && messageView.isValid()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread because the bubble may have been rebound in
                            // the meantime.
                            if (messageId.equals(ChatRoomImageBubble.this.messageId)) {
                                miniThumbnail = fileCache.get(ImageHelper.ImageCacheType.MINI);
                                if (miniThumbnail != null) {
                                    // Reloads only when a mini thumbnail exists; that reload then
                                    // finds a file, so it does not request the cache again.
                                    hasStoragePermission();
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Errors are ignored, so the grey placeholder stays.
         */
        @Override
        public void onThumbnailError(String messageId) {

        }
    }

    /**
     * Captures the message id at request time so a result for an earlier message is dropped after
     * the view is rebound.
     */
    private class MyPrepareHighQualityThumbnailCallback implements ElvavoMediaUtil.PrepareHighQualityThumbnailCallback {

        private String messageId;

        public MyPrepareHighQualityThumbnailCallback(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onThumbnailPrepared(String imageKey, File file) {
            if (!TextUtils.isEmpty(messageId) && file != null) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null && messageView.isValid()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messageId.equals(ChatRoomImageBubble.this.messageId)) {
                                hasStoragePermission();
                            }
                        }
                    });
                }
            }
        }
    }
}
