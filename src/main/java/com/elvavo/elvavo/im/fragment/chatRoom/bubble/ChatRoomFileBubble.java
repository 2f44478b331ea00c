/*
 * Renders a chat message with an attached file as a bubble showing the file name, its size, a type
 * icon and a tinted download-button background, both chosen from the MIME type guessed from the
 * name, plus a circular progress indicator. onBind fills these from the message's embedded file.
 * If the embedded name is empty, it falls back to the last segment of the local file path. Clicks
 * on the message view are routed by direction and state: open the local file through an app
 * chooser, start a download, or cancel a transfer. The base-class hooks switch the control-button
 * icon and move the indicator between indeterminate, determinate and hidden states.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

public class ChatRoomFileBubble extends ChatRoomBaseFileBubble {
    private static final String TAG = ChatRoomFileBubble.class.getSimpleName();

    /**
     * Layout resources for the right- and left-aligned variants of this bubble.
     */
    public static final int[] layouts = new int[]{
            R.layout.chat_room_bubble_file_right,
            R.layout.chat_room_bubble_file_left
    };

    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileTypeIcon;
    private ImageView controlButton;

    private CircularProgressView progressView;

    private View downloadButtonContainer;

    /**
     * Looks up the child views and starts the progress indicator as a visible indeterminate
     * spinner in the conf_chat_room_bg colour. getDimension returns a float, so the int casts
     * below truncate the margins.
     */
    ChatRoomFileBubble(final View itemView, final MainActivity activity) {
        super(itemView, activity);

        fileNameView = (TextView) bubbleView.findViewById(R.id.file_name);
        fileSizeView = (TextView) bubbleView.findViewById(R.id.file_size);
        fileTypeIcon = (ImageView) bubbleView.findViewById(R.id.file_type_icon);

        progressView = (CircularProgressView) bubbleView.findViewById(R.id.media_progress_bar);
        progressView.setIndeterminate(true);

        controlButton = (ImageView) bubbleView.findViewById(R.id.media_control_button);

        // The cast only succeeds when the button's parent supplies margin layout params; otherwise
        // it throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) controlButton.getLayoutParams();
        int marginCtrlButton = (int) activity.getResources().getDimension(R.dimen.keyline_8);
        layoutParams.setMargins(marginCtrlButton, marginCtrlButton, marginCtrlButton, marginCtrlButton);
        controlButton.setLayoutParams(layoutParams);

        downloadButtonContainer = bubbleView.findViewById(R.id.download_button_container);

        progressView.setColor(this.activity.getResources().getColor(R.color.conf_chat_room_bg));
        progressView.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams progressLayoutParams = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        int marginProgress = (int) activity.getResources().getDimension(R.dimen.keyline_2);
        progressLayoutParams.setMargins(marginProgress, marginProgress, marginProgress, marginProgress);
        progressView.setLayoutParams(progressLayoutParams);
    }

    @Override
    protected void onBind(final List<MessageHolder> holderList) {
        super.onBind(holderList);
        // All three start as null, so a message without an embedded file shows empty name and size
        // text and the general icons instead of values left over from a previous bind.
        String fileName = null;
        String size = null;
        String fileMimeType = null;

        MessageElementFactory.EmbeddedFile embeddedFile;
        if ((embeddedFile = messageView.getEmbeddedFile()) != null) {
            fileName = embeddedFile.name;
            // Fallback name from the local path; for example a path ending in "/files/report.pdf"
            // gives "report.pdf".
            if (TextUtils.isEmpty(fileName)) {
                String mediaUrl = messageView.getFilePath();
                if (mediaUrl != null) {
                    fileName = Uri.parse(mediaUrl).getLastPathSegment();
                }
            }
            // MIME type and size are set only when some name was found, so without a name or a
            // path both stay null.
            if (fileName != null) {
                fileMimeType = FileUtil.getMimeType(fileName);
                size = Utils.formatFileSize(embeddedFile.getSize());
            }
        }

        fileSizeView.setText(size);
        fileNameView.setText(fileName);
        fileTypeIcon.setImageResource(getFileIconRes(fileMimeType));

        final int bubbleIconRes = getBubbleIconRes(fileMimeType);
        downloadButtonContainer.setBackground(ContextCompat.getDrawable(activity, bubbleIconRes));

        // If either check returns true, the indeterminate spinner stays up; otherwise
        // resetProgress hides the download container.
        if (showAccountDialog()) {
            Log.debug(TAG, "resumeDownloadIfNeeded");
            progressView.setIndeterminate(true);
        } else if (resumeUpload()) {
            Log.debug(TAG, "resumeUploadIfNeeded");
            progressView.setIndeterminate(true);
        } else {
            resetProgress();
        }

        contentView.setBackgroundResource(getBackgroundRes(holderList));
        applyStatusStyle();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only clicks on the msg_display view outside selection mode are handled here; everything
        // else goes to the base class.
        if (!callback.isInSelectionMode() && view.getId() == getLongClickViewId()) {
            if (getDirection() == IM800Message.MessageDirection.INCOMING) {
                // clicked incoming file -> check content
                if (messageView.getFilePath() != null) {
                    // url exists -> content file downloaded
                    openUrl(messageView.getFilePath());
                } else {
                    // isProgressing takes priority, so a click during a download never starts a
                    // second one.
                    if (isProgressing) {
                        //We cancel the download progress
                        hasStoragePermission();
                    } else if (!isLoading && checkNetwork()) {
                        Log.debug(TAG, "File OnClick: not downloaded, start downloading!");
                        // The download runs only with WRITE_EXTERNAL_STORAGE granted; otherwise
                        // the callback is asked to request it, and this bubble is passed along.
                        if (hasStoragePermission2()) {
                            saveContent();
                        } else {
                            callback.requestStoragePermission(this);
                        }
                    }
                }
            } else { // outgoing
                if (isUploading) {
                    Log.debug(TAG, "File OnClick: Outgoing & is uploading, stop uploading!");
                    // The cancelled notification is sent only if cancelUpload reports success.
                    if (callback.cancelUpload(messageView.getMessageId())) {
                        callback.onUploadCancelled(messageId);
                    }
                } else if (isProgressing) {
                    Log.debug(TAG, "File OnClick: Outgoing & is downloading, stop downloading!");
                    hasStoragePermission();
                } else {
                    // Without a local path the outgoing file is downloaded, but only if the
                    // network check passes and an embedded file exists.
                    if (messageView.getFilePath() == null) {
                        Log.debug(TAG, "File OnClick: Outgoing & not downloaded, start downloading!");
                        if (checkNetwork() && messageView.getEmbeddedFile() != null) {
                            saveContent();
                        }
                    } else {
                        // has url, go to Pager Activity
                        Log.debug(TAG, "File OnClick: Outgoing, go to Pager Activity!");
                        openUrl(messageView.getFilePath());
                    }
                }
            }
        } else {
            super.onItemClick(view, position);
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE has been granted to the app.
     */
    private boolean hasStoragePermission2() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected String getSenderName() {
        // The sender label for this bubble is the file's display name rather than a person's name.
        return FileUtil.getFileDisplayName(messageView.getEmbeddedFile(), activity);
    }

    /**
     * The GONE container doubles as the marker that setProgressValue uses to detect the first
     * determinate update after a reset.
     */
    private void resetProgress() {
        progressView.setProgress(0);
        progressView.setIndeterminate(true);
        downloadButtonContainer.setVisibility(View.GONE);
    }

    /**
     * The first determinate update after a reset reveals the container. The second check covers a
     * container that is already visible but still spinning, as left by setStatusText. Callers pass
     * percentages.
     */
    private void setProgressValue(float progress) {
        if (downloadButtonContainer.getVisibility() == View.GONE) {
            progressView.setIndeterminate(false);
            downloadButtonContainer.setVisibility(View.VISIBLE);
        }
        if (progressView.isIndeterminate()) {
            progressView.setIndeterminate(false);
        }

        progressView.setProgress(progress);
    }

    /**
     * Converts a byte count into a percentage of the embedded file's size, together with a
     * "current / max" label. It reads embeddedFile without a null check, so it needs a message
     * that has one. A size of zero or less is only logged, and the division still runs.
     */
    private void setUploadingProgress2(long current) {
        final MessageElementFactory.EmbeddedFile embeddedFile = messageView.getEmbeddedFile();
        final long max = embeddedFile.size;
        if (max <= 0) {
            // Print info to help identify why the EmbeddedFile size is 0 or negative
            Log.debug(TAG, "setUploadingProgress() encountered invalid EmbeddedFile size, printing info..."
                    + "embeddedFile.toJsonString(): " + embeddedFile.toJsonString());
            if (messageView.getDBChatMessage() != null) {
                Log.debug(TAG, "mMessageView.getDBChatMessage().getReadOnlyChangedValues(): " + messageView.getDBChatMessage().getReadOnlyChangedValues() + "\n"
                        + "mMessageView.getDBChatMessage().getReadOnlyOriginalValues(): " + messageView.getDBChatMessage().getReadOnlyOriginalValues());
            }
        }

        // Example: current 512 and max 2048 give (512 / 2048) * 100 = 25.0. Float division does
        // not throw, so max 0 yields NaN or Infinity instead of an exception.
        final float progress = ((float) current / (float) max) * 100;
        final String text = Utils.formatFileSize(current) + " / " + Utils.formatFileSize(max);

        setProgressWithText(progress, text);
    }

    private void setProgressWithText(float progressValue, String text) {
        setProgressValue(progressValue);
        fileSizeView.setText(text);
    }

    private void resetState() {
        resetProgress();
    }

    @Override
    protected void setStatusText(String statusText) {
        fileSizeView.setText(statusText);
        controlButton.setImageResource(R.drawable.bubble_cancel);
        setProgressValue(0.0f);
        progressView.setIndeterminate(true);
    }

    @Override
    protected void showProgress(String msg, int current, int max) {
        String progressText = Utils.formatFileSize(current) + " / " + Utils.formatFileSize(max);
        fileSizeView.setText(progressText);
        controlButton.setImageResource(R.drawable.bubble_cancel);
        setProgressValue((float) current / (float) max * 100);
    }

    @Override
    protected void showCachedFile(String fileName) {
        controlButton.setImageResource(R.drawable.bubble_download);
        resetProgress();
        onReset();
    }

    @Override
    protected void onReset() {
        final MessageElementFactory.EmbeddedFile embeddedFile = messageView.getEmbeddedFile();
        if (embeddedFile != null) {
            fileSizeView.setText(Utils.formatFileSize(embeddedFile.getSize()));
        }
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

    /**
     * Opens a local file path in another app. A null url does nothing. If no activity can handle
     * the intent, an alert dialog is shown instead of the chooser.
     */
    private void openUrl(String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces any existing flags; this one lets the chosen app read the content
            // Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // guessContentTypeFromName looks only at the extension and returns null for an unknown
            // one, in which case the intent carries no type.
            String mime = URLConnection.guessContentTypeFromName(url);
            Uri uri = FileUtil.getUriForFile(activity, new File(url));

            FileProvider.allowUri(uri);

            intent.setDataAndType(uri, mime);

            List<ResolveInfo> appList = activity.getPackageManager().queryIntentActivities(
                    intent, 0);

            if (appList.size() > 0) {
                activity.startActivity(Intent.createChooser(intent, activity
                        .getString(R.string.SELECT_ACTION)));
            } else {
                ElvavoDialogFactory.getInstance().createAlertDialog(activity, R.string.POPUP_WISPI, R.string.action_can_not_perform).create().show();
            }
        }
    }

    /**
     * Maps a MIME type to the small icon inside the bubble. A null MIME type, or any content type
     * other than video, audio and file, keeps the general icon. File types go through
     * DocumentIcon, so "application/pdf" gives bubble_file_pdf.
     */
    private int getFileIconRes(String mime) {
        int iconRes = R.drawable.bubble_file_general;

        if (mime != null) {
            IM800Message.MessageContentType contentType = FileClassificationProvider.ClassificationMimeType.getContentType(mime);
            switch (contentType) {
                case video:
                    iconRes = R.drawable.bubble_file_video;
                    break;
                case audio:
                    iconRes = R.drawable.bubble_file_audio;
                    break;
                case file:
                    iconRes = DocumentIcon.getIconResForMime(mime);
                    break;
            }
        }

        return iconRes;
    }

    /**
     * Same classification as getFileIconRes, but it returns the download-button background
     * drawables from DocumentIconDrawable, so the two mappings must be changed together.
     */
    private int getBubbleIconRes(String mime) {
        int iconRes = R.drawable.file_bubble_general;

        if (mime != null) {
            IM800Message.MessageContentType contentType = FileClassificationProvider.ClassificationMimeType.getContentType(mime);
            switch (contentType) {
                case video:
                    iconRes = R.drawable.file_bubble_video;
                    break;
                case audio:
                    iconRes = R.drawable.file_bubble_audio;
                    break;
                case file:
                    iconRes = DocumentIconDrawable.getIconResForMime(mime);
                    break;
            }
        }

        return iconRes;
    }

    @Override
    protected void showFile(Uri uri, String mime) {
        onReset();
    }

    @Override
    protected void onDownloadReady() {
        controlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    protected void onUploadPending() {
        controlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    protected void updateUploadProgress(long uploadedSize) {
        controlButton.setImageResource(R.drawable.bubble_cancel);
        progressView.setIndeterminate(false);
    }

    @Override
    protected void onUploadDone() {
        resetState();
    }

    @Override
    protected void onUploadFailed() {
        resetState();
    }

    @Override
    protected void updateDownloadProgress(long downloadedSize) {
        controlButton.setImageResource(R.drawable.bubble_cancel);
        setUploadingProgress2(downloadedSize);
    }

    /**
     * Document MIME types mapped to small bubble icons. getIconResForMime scans the constants in
     * declaration order and returns the first one whose list contains an exact, case-sensitive
     * match; anything else gives bubble_file_general.
     */
    private enum DocumentIcon {
        PDF(R.drawable.bubble_file_pdf, "application/pdf"),
        DOC(R.drawable.bubble_file_doc, "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        EXCEL(R.drawable.bubble_file_excel, "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

        private final List<String> mMimeTypes;
        private final int mIconResource;

        DocumentIcon(int iconResource, String... mimeTypes) {
            mMimeTypes = Arrays.asList(mimeTypes);
            mIconResource = iconResource;
        }

        private static int getIconResForMime(String mime) {
            for (DocumentIcon documentIcon : DocumentIcon.values()) {
                if (documentIcon.mMimeTypes.contains(mime)) {
                    return documentIcon.mIconResource;
                }
            }
            return R.drawable.bubble_file_general;
        }
    }

    /**
     * Parallel to DocumentIcon with the same MIME lists, but it yields the download-button
     * background drawables; an unmatched type gives file_bubble_general.
     */
    private enum DocumentIconDrawable {
        PDF(R.drawable.file_bubble_pdf, "application/pdf"),
        DOC(R.drawable.file_bubble_doc, "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        EXCEL(R.drawable.file_bubble_excel, "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

        private final List<String> mMimeTypes;
        private final int mIconColorResource;

        DocumentIconDrawable(int iconColorResource, String... mimeTypes) {
            mMimeTypes = Arrays.asList(mimeTypes);
            this.mIconColorResource = iconColorResource;
        }

        private static int getIconResForMime(String mime) {
            for (DocumentIconDrawable documentIcon : DocumentIconDrawable.values()) {
                if (documentIcon.mMimeTypes.contains(mime)) {
                    return documentIcon.mIconColorResource;
                }
            }
            return R.drawable.file_bubble_general;
        }
    }
}
