/*
 * Shows a video message: a thumbnail, a label with duration and size, a control button whose icon
 * (play, download or cancel) follows the message state, and a circular progress view for
 * compression, upload and download. onBind clears per-bind state, loads the thumbnail through
 * updateThumbnail and chooses the button icon; it then lets compression or a pending transfer take
 * over the progress display, or else hides it. updateThumbnail tries, in order, a cached ".thumb"
 * file keyed from the embedded URL, the media item's local thumbnail, then a mini thumbnail. If
 * none is found, it shows a grey placeholder and starts asynchronous caching. Those callbacks
 * rerun updateThumbnail on the UI thread only if the bubble still shows the same message id.
 * Clicks are routed by direction and transfer state to open the viewer, start a download, cancel
 * an upload or discard a compressing video.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBMediaItem;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.camera.video.VideoProcessingHelper;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.ImageRadius;
import com.elvavo.elvavo.widget.AlphaCompositeImageView;
import com.elvavo.elvavo.widget.CustomFontTextView;
import com.elvavo.utils.ImageHelper;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

class ChatRoomVideoBubble extends ChatRoomBaseFileBubble implements VideoCameraHelper.VideoCompressionCallback {
    private static final String TAG = ChatRoomVideoBubble.class.getSimpleName();

    public static final int[] LAYOUT_IDS = {
            R.layout.chat_room_bubble_video_right,
            R.layout.chat_room_bubble_video_left};


    private AlphaCompositeImageView videoImageView;
    private CircularProgressView progressView;
    private ImageView controlButton;
    private View downloadButtonContainer;
    private TextView sizeTextView;

    /**
     * isCompressing is true only between processVideoIfNeeded registering for compression and
     * stopProcessing. onItemClick reads it to decide whether a click discards the video.
     */
    private boolean isCompressing;

    /**
     * lastMessageId holds the id shown at the last updateThumbnail call. A different id clears the
     * image and allows a reset, so a recycled view does not keep the previous video's frame.
     */
    private String lastMessageId = null;
    /**
     * thumbnailPath holds the absolute path of the last thumbnail loaded; getPreviewText builds a
     * file URI from it.
     */
    private String thumbnailPath = null;
    /**
     * miniThumbnailFile is set only by MyUpdateThumbnailCacheCallback and is the last fallback in
     * updateThumbnail. onBind clears it on each bind.
     */
    private File miniThumbnailFile = null;

    ChatRoomVideoBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        videoImageView = (AlphaCompositeImageView) rootView.findViewById(R.id.msg_image);
        videoImageView.setDrawingCacheEnabled(true);
        videoImageView.setWillNotCacheDrawing(false);
        progressView = (CircularProgressView) rootView.findViewById(R.id.media_progress_bar);
        controlButton = (ImageView) rootView.findViewById(R.id.media_control_button);
        downloadButtonContainer = rootView.findViewById(R.id.download_button_container);
        sizeTextView = (TextView) rootView.findViewById(R.id.video_size);

        messageText = (TextView) rootView.findViewById(R.id.msg_body);
        messageText.setOnClickListener(this);
        // Long clicks on the caption are passed to contentView, so they get the bubble's own
        // long-click handling.
        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return contentView.performLongClick();
            }
        });
        progressView.setColor(activity.getResources().getColor(R.color.conf_chat_room_bg));
    }

    @Override
    protected String getPreviewText() {
        return "file://" + thumbnailPath;
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_video);
    }

    @Override
    protected void onBind(List<MessageHolder> allMessages) {
        super.onBind(allMessages);

        // These three views are made visible again on each bind because the expired branch below
        // hides them and holders are reused.
        downloadButtonContainer.setVisibility(View.VISIBLE);
        controlButton.setVisibility(View.VISIBLE);
        sizeTextView.setVisibility(View.VISIBLE);

        // The per-bind state is cleared before updateThumbnail so a mini thumbnail or path from a
        // previous message is not reused.
        isCompressing = false;
        miniThumbnailFile = null;
        thumbnailPath = null;
        updateThumbnail();

        contentView.setBackgroundResource(getBackgroundRes(allMessages));
        onReset();

        // Set button icon
        if (messageView.getFileLocalPath() != null) {
            controlButton.setImageResource(R.drawable.bubble_play);
        } else if (acceptsFile(messageView.getEmbeddedFile())) {
            timeText.setText(activity.getString(R.string.expired));
            downloadButtonContainer.setVisibility(View.GONE);
            controlButton.setVisibility(View.GONE);
            sizeTextView.setVisibility(View.GONE);
        } else {
            controlButton.setImageResource(R.drawable.bubble_download);
        }

        // Resume process if needed
        if (!showAccountDialog() && !processVideoIfNeeded() && !resumeUpload()) {
            // Always reset progress position
            hideProgress();
        }

        applyStatusStyle();
    }

    @Override
    public boolean canLongClick() {
        return ChatRoomUtil.isLongClickable(messageView);
    }

    @Override
    protected void setStatusText(String statusText) {
        // A status text dims the image to 0.8, shows cancel and starts the progress view at 0,
        // which also makes it visible.
        sizeTextView.setText(statusText);
        setProgress(0);
        videoImageView.setAlpha(0.8f);
        controlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    protected void showCachedFile(String path) {
        controlButton.setImageResource(R.drawable.bubble_download);
        hideProgress();
        videoImageView.setAlpha(1f);
        onReset();
    }

    @Override
    protected void showProgress(String text, int sizeTransferred, int sizeTotal) {
        controlButton.setImageResource(R.drawable.bubble_cancel);
        String overTotal = Utils.formatFileSize(sizeTransferred) + " / " + Utils.formatFileSize(sizeTotal);
        // The float cast avoids integer division. For example, 512 of 2048 bytes gives 0.25 * 100
        // = 25.0.
        float progress = (float) sizeTransferred / sizeTotal * 100.0f;
        setProgress(progress);
        //If it needed, show download size
        sizeTextView.setText(overTotal);
    }

    private void hideProgress() {
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);
    }

    private void setProgress(float progress) {
        // A hidden progress view is shown on first use, so callers need not undo hideProgress
        // themselves.
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
        }

        progressView.setProgress(progress);
    }

    private void updateThumbnail() {
        boolean allowReset = false;
        // this.messageId must be non-null here because equals is called on it. A null
        // lastMessageId, as on the first bind, always counts as a change.
        if (!this.messageId.equals(lastMessageId)) {
            videoImageView.setImageResource(0);
            allowReset = true;
        }

        if (messageView.hasMediaItem()) {
            float thumbnailRatio = messageView.getThumbnailRatio();
            // The negated comparison also treats NaN as invalid; any ratio that is not positive
            // falls back to a square 1:1 hint.
            if (!(thumbnailRatio > 0.0f)) {
                thumbnailRatio = 1f;
            }

            videoImageView.setDrawableDimensionHint(thumbnailRatio);

            File thumbnailFile = null;

            String embeddedFileUrl = getEmbeddedFileUrl();
            if (!TextUtils.isEmpty(embeddedFileUrl)) {
                Uri uri = Uri.parse(embeddedFileUrl);

                // The ".thumb" suffix matches the key prepareHighQualityThumbnail stores under, so
                // a thumbnail prepared earlier is found here first.
                String cacheKey = ElvavoImageUtil.getInstance().getCacheKey(uri);
                cacheKey += ".thumb";
                thumbnailFile = MediaCache.getInstance().getCachedFile(cacheKey);
            }

            // The fallbacks run only on a cache miss, and each miss asks for a high-quality
            // thumbnail. When that is ready, its callback runs this method again.
            if (thumbnailFile == null) {
                String thumbnailFileStr = messageView.getMediaItemThumbnail();
                if (!TextUtils.isEmpty(thumbnailFileStr)) {
                    File localThumbnailFile = new File(thumbnailFileStr);
                    // A local thumbnail path is used only if the file is a valid image.
                    if (ImageHelper.isValidImageFile(localThumbnailFile)) {
                        thumbnailFile = localThumbnailFile;
                    }
                }

                if (thumbnailFile == null && miniThumbnailFile != null) {
                    thumbnailFile = miniThumbnailFile;
                }

                prepareHighQualityThumbnail();
            }

            if (thumbnailFile != null) {
                Log.debug(TAG, String.format(Locale.US, "Thumbnail founded for messageId %s: %s ", messageId, thumbnailFile.getPath()));

                if (!TextUtils.isEmpty(thumbnailPath) && thumbnailPath.equals(thumbnailFile.getAbsolutePath())) {

                }

                ImageHolder imageHolder = new ImageHolder();
                imageHolder.defaultImage = 0;
                imageHolder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;
                imageHolder.allowReset = allowReset;

                videoImageView.setImageDrawable(null);
                ImageManager.getInstance().loadImage(videoImageView, Uri.parse(
                        "file://" + thumbnailFile.getAbsolutePath()),
                        ScalingUtils.ScaleType.c, ImageRadius.ChatRoomImageMessage.getRadius(activity));

                // The loaded path is recorded for getPreviewText.
                thumbnailPath = thumbnailFile.getAbsolutePath();

            } else {
                Log.debug(TAG, String.format(Locale.US, "Thumbnail not found for messageId %s", messageId));

                // With no thumbnail, a grey placeholder is shown while the media item's thumbnail
                // cache is rebuilt. A MINI result arrives later through the callback.
                videoImageView.setImageDrawable(new ColorDrawable(activity.getResources().getColor(R.color.new_grey)));
                DBMediaItem.updateThumbnailCache(messageView.getMediaItem(), new MyUpdateThumbnailCacheCallback());
            }
        } else {
            // Messages without a media item get a square grey placeholder.
            videoImageView.setDrawableDimensionHint(1.0f);
            videoImageView.setImageDrawable(new ColorDrawable(activity.getResources().getColor(R.color.new_grey)));
        }

        ((CustomFontTextView) messageText).setLayoutWidth(videoImageView.getLayoutParams().width);
        lastMessageId = this.messageId;
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

    @Override
    protected void onDownloadReady() {
        videoImageView.setAlpha(0.8f);
        controlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    protected void onUploadPending() {
        controlButton.setImageResource(R.drawable.bubble_cancel);
    }

    private boolean processVideoIfNeeded() {
        boolean result = true;
        // Only an outgoing message in OUTGOING_PROCESSING registers for compression events. Any
        // other message unregisters, so a recycled bubble stops receiving another message's
        // progress.
        if (this.getDirection() == IM800Message.MessageDirection.OUTGOING
                && this.message.getStatus() == IM800Message.MessageStatus.OUTGOING_PROCESSING) {
            isCompressing = true;
            VideoProcessingHelper.registerCallback(message.getMessageId(), this);
            onCompressionStarted();
        } else {
            VideoProcessingHelper.unregisterCallback(this);
            result = false;
        }

        return result;
    }

    @Override
    protected void onReset() {
        // The label is a white "mm:ss " followed by the size in the default color, because the
        // span covers only the duration text. For example, duration 125.7 gives minutes 2 and
        // seconds 5, so "02:05 ". A negative duration leaves out the duration part.
        if (messageView.getEmbeddedFile() != null) {
            long videoSize = messageView.getEmbeddedFile().size;
            if (videoSize <= 0) {
                Log.debug(TAG, "mMessageView.getEmbeddedFile() has 0 file size content, printing useful information: ");
                Log.debug(TAG, "mMessageView.getDBChatMessage().getMessageId():\n" + messageView.getDBChatMessage().getMessageId());
                Log.debug(TAG, "mMessageView.getEmbeddedFile().toJsonString():\n" + messageView.getEmbeddedFile().toJsonString());
            }

            float duration = messageView.getEmbeddedFile().duration;
            String formattedDuration = "";
            if (duration >= 0.0f) {
                int minutes = (int) (duration / 60.0f);
                int seconds = (int) (duration % 60.0f);

                formattedDuration = String.format("%02d:%02d", minutes, seconds) + " ";
            }

            Spannable spannable = new SpannableString(formattedDuration);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sizeTextView.setText(spannable);
            sizeTextView.append(Utils.formatFileSize(videoSize));
        } else {
            sizeTextView.setText("");
        }
    }

    @Override
    protected void updateUploadProgress(long sizeTransferred) {
        controlButton.setImageResource(R.drawable.bubble_cancel);
        setTransferProgress(sizeTransferred);
    }

    private String getEmbeddedFileUrl() {
        MessageElementFactory.EmbeddedFile embeddedFile = messageView.getEmbeddedFile();
        // Returns null when there is no embedded file, so callers test the URL with
        // TextUtils.isEmpty.
        return embeddedFile != null ? embeddedFile.url : null;
    }

    private void discardLocalFile() {
        // Calls this class's openUrl override, which ignores its argument; it ends compression and
        // resets to the play state before the media file is deleted.
        openUrl((String) null);
        callback.deleteMediaFile(messageView.getMediaItem());
    }

    @Override
    protected void showFile(Uri fileUri, String messageId) {
        // Once the file is shown, the bubble returns to the play icon with full opacity and a
        // refreshed label and thumbnail.
        resetToPlayState();
        // The view alpha is restored to fully opaque, matching the float calls elsewhere.
        videoImageView.setAlpha(1f);
        onReset();
        updateThumbnail();
    }

    @Override
    protected void updateDownloadProgress(long sizeTransferred) {
        controlButton.setImageResource(R.drawable.bubble_cancel);
        setTransferProgress(sizeTransferred);
    }

    @Override
    protected void onUploadFailed() {
        resetToPlayState();
    }

    @Override
    protected void onUploadDone() {
        resetToPlayState();
    }

    private void resetToPlayState() {
        hideProgress();
        controlButton.setImageResource(R.drawable.bubble_play);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Clicks on any view other than R.id.msg_display, or with an invalid context, go to the
        // base class.
        if (callback.isContextInvalid() || v.getId() != getLongClickViewId()) {
            super.onItemClick(v, position);
            return;
        }

        final String fileLocalPath = messageView.getFileLocalPath();

        IM800Message.MessageDirection direction = getDirection();

        // An incoming message opens the viewer when a local file exists. Otherwise a click during
        // transfer calls hasStoragePermission, and an idle, not-loading bubble starts a download
        // if the network check passes.
        if (direction == IM800Message.MessageDirection.INCOMING) {
            if (fileLocalPath != null) {
                // Show video
                Log.debug(TAG, "Video OnClick: Incoming & fileLocalPath != null, go to Pager Activity!");
                callback.openMediaViewer(fileLocalPath, messageId);
            } else {
                if (isProgressing) {
                    // On download
                    Log.debug(TAG, "Video OnClick: Incoming & is downloading, stop downloading!");
                    hasStoragePermission();
                } else {
                    if (!isLoading) {
                        // Start download
                        Log.debug(TAG, "Video OnClick: Incoming & not downloaded, start downloading!");

                        if (checkNetwork()) {
                            saveContent();
                        }
                    }
                }
            }
        } else {
            // The order matters for outgoing messages: upload, then download, then compression,
            // then a missing file. The message is removed only if cancelUpload returns true.
            if (isUploading) {
                //On upload
                Log.debug(TAG, "Video OnClick: Outgoing & is uploading, stop uploading!");
                if (callback.cancelUpload(messageView.getMediaItem())) {
                    callback.removeMessage(messageId);
                }
            } else if (isProgressing) {
                // On download
                Log.debug(TAG, "Video OnClick: Outgoing & is downloading, stop downloading!");
                hasStoragePermission();
            } else if (isCompressing) {
                // On compressing
                Log.debug(TAG, "Video OnClick: Outgoing & is compressing, stop compressing! " + message.getMessageId());
                // Discarding a compressing video deletes its media file first, then removes the
                // message.
                discardLocalFile();
                callback.removeMessage(messageId);
            } else if (fileLocalPath == null) {
                //Start download
                Log.debug(TAG, "Video OnClick: Outgoing & not downloaded, start downloading!");
                if (checkNetwork()) saveContent();
            } else {
                // Show video
                Log.debug(TAG, "Video OnClick: Outgoing, go to Pager Activity!");
                callback.openMediaViewer(fileLocalPath, messageId);
            }
        }

    }

    @Override
    public void onCompressionStarted() {
        // Compression shows cancel and a processing label; the percentage comes through
        // onCompressionProgress.
        controlButton.setImageResource(R.drawable.bubble_cancel);
        sizeTextView.setText(ApplicationClass.getInstance().getString(R.string.PROCESSING));
    }

    @Override
    public void onCompressionProgress(int progress) {
        setCompressionProgress(progress);
    }

    @Override
    public void onCompressionStopped() {
        stopProcessing();
    }

    @Override
    public void openUrl(String videoUrl) {
        // The videoUrl argument is not used; this ends compression, hides progress and restores
        // the play icon and label.
        stopProcessing();
        hideProgress();
        controlButton.setImageResource(R.drawable.bubble_play);
        onReset();
    }

    private void stopProcessing() {
        // Unregistering and clearing the flag means later clicks no longer treat the bubble as
        // compressing.
        VideoProcessingHelper.unregisterCallback(this);
        isCompressing = false;
    }

    private void setCompressionProgress(int progress) {
        setProgress(progress);
    }

    private void setTransferProgress(long sizeTransferred) {
        MessageElementFactory.EmbeddedFile embeddedFile = messageView.getEmbeddedFile();
        // fileSize is the divisor of the percentage. When it is not positive, diagnostics are
        // logged. For example, 3 of 12 units gives 25 and the label "3 / 12" in formatted sizes.
        long fileSize = embeddedFile.size;
        if (fileSize <= 0) {
            Log.debug(TAG, "setUploadingProgress() encountered invalid EmbeddedFile size, printing info...");
            Log.debug(TAG, "embeddedFile.toJsonString(): " + embeddedFile.toJsonString());
            Log.debug(TAG, "mMessageView.getMediaItemThumbnail(): " + messageView.getMediaItemThumbnail());
            if (messageView.getDBChatMessage() != null) {
                Log.debug(TAG, "mMessageView.getDBChatMessage().getReadOnlyChangedValues(): " + messageView.getDBChatMessage().getReadOnlyChangedValues());
                Log.debug(TAG, "mMessageView.getDBChatMessage().getReadOnlyOriginalValues(): " + messageView.getDBChatMessage().getReadOnlyOriginalValues());
            }
        }
        setProgress((float) sizeTransferred / fileSize * 100.0f,
                Utils.formatFileSize(sizeTransferred) + " / " + Utils.formatFileSize(fileSize));
    }

    private void setProgress(float progress, String progressText) {
        setProgress(progress);
        sizeTextView.setText(progressText);
    }

    /**
     * The cache key is compared with messageId on the UI thread, so a result arriving after the
     * holder is rebound to another message is dropped.
     */
    private class MyUpdateThumbnailCacheCallback implements DBMediaItem.UpdateThumbnailCacheCallback {

        @Override
        public void onThumbnailCached(final String cacheKey, final Hashtable<ImageHelper.ImageCacheType, File> cacheFiles) {
            if (!TextUtils.isEmpty(cacheKey)) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null) {
                    if (messageView.hasMediaItem()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cacheKey.equals(messageId)) {
                                    // Only the MINI entry is used; updateThumbnail runs again only
                                    // when it exists.
                                    miniThumbnailFile = cacheFiles.get(ImageHelper.ImageCacheType.MINI);

                                    if (miniThumbnailFile != null) {
                                        updateThumbnail();
                                    }
                                }
                            }
                        });

                    }
                }
            }
        }

        @Override
        public void onThumbnailCacheFailed(String cacheKey) {

        }
    }

    /**
     * Keeps the message id from the time of the request and compares it with the bubble's current
     * id before refreshing.
     */
    private class MyPrepareHighQualityThumbnailCallback implements ElvavoMediaUtil.PrepareHighQualityThumbnailCallback {
        private String messageId;

        public MyPrepareHighQualityThumbnailCallback(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onThumbnailReady(String thumbnailCacheUri, File thumbnailFile) {
            if (!TextUtils.isEmpty(messageId) && thumbnailFile != null) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null) {
                    if (messageView.hasMediaItem()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (messageId.equals(ChatRoomVideoBubble.this.messageId)) {
                                    updateThumbnail();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The source is the cached full file under the plain key, or else the local file. The result
     * is stored under the key plus ".thumb", the key updateThumbnail checks first.
     */
    private void prepareHighQualityThumbnail() {
        String embeddedFileUrl = getEmbeddedFileUrl();
        if (!TextUtils.isEmpty(embeddedFileUrl)) {
            Uri uri = Uri.parse(embeddedFileUrl);
            String cacheKey = ElvavoImageUtil.getInstance().getCacheKey(uri);
            File thumbnailFile = MediaCache.getInstance().getCachedFile(cacheKey);
            if (thumbnailFile == null) {
                if (messageView.getFileLocalPath() != null) {
                    thumbnailFile = new File(messageView.getFileLocalPath());
                }
            }

            // A high-quality thumbnail is requested only when the source file exists.
            if (thumbnailFile != null && thumbnailFile.exists()) {
                ElvavoMediaUtil.getInstance().prepareHighQualityThumbnail(cacheKey + ".thumb", thumbnailFile,
                        FileUtil.FileType.Video, new MyPrepareHighQualityThumbnailCallback(messageId));
            }
        }
    }
}
