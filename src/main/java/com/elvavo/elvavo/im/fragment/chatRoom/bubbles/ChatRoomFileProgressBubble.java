/*
 * Drives the circular progress indicator of a file message bubble and decides what a tap on the
 * bubble does. On bind, resumeDownloading and resumeUpload from the base class choose between an
 * indeterminate spinner and a hidden view. Later download and upload callbacks switch the view to
 * determinate percentages, and completion or failure hides it again. A tap opens the local file
 * when it exists; otherwise it hands the message to the event listener to save or resend.
 * Subclasses supply openFile.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.welvetra.wispiapp.R;

import java.io.File;

public abstract class ChatRoomFileProgressBubble extends ChatRoomBaseFileBubble {

    protected CircularProgressView progressView;

    /**
     * Container view of the message.
     */
    protected View messageDisplay;

    ChatRoomFileProgressBubble(View itemView, Context context) {
        super(itemView, context);
        // The constructor leaves the view visible and indeterminate; bindMessage then sets the
        // right state for each bound message.
        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressView.setIndeterminate(true);
        progressView.setColor(context.getResources().getColor(R.color.conf_chat_room_bg));
        progressView.setVisibility(View.VISIBLE);
        messageDisplay = itemView.findViewById(R.id.msg_display);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        super.bindMessage(message);
        // progress bar state
        if (resumeDownloading()) getDuration();
        else if (resumeUpload()) showLoadingState();
        else hideProgress();
    }

    /**
     * Shows the indeterminate progress while a download is resumed.
     */
    private void getDuration() {
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the indeterminate progress while an upload is resumed.
     */
    private void showLoadingState() {
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the progress and hides the progress view.
     */
    protected void hideProgress() {
        // Resetting to 0 and back to indeterminate means the next resume or setProgress starts
        // from a clean state, not from the last percentage.
        progressView.setProgress(0);
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.GONE);
    }

    protected void setProgress(float progress) {
        // Indeterminate mode is switched off once, on the first real value; values use a 0 to 100
        // scale.
        if (progressView.isIndeterminate()) progressView.setIndeterminate(false);
        progressView.setProgress(progress);
        progressView.setVisibility(View.VISIBLE);
    }

    protected void updateProgressWithText(float progress, String text) {
        setProgress(progress);
    }

    @Override
    protected void showDownloadProgress(String messageId, int downloadedSize, int fileSize) {
        // Converts bytes to a percentage. For example, 256 of 1024 bytes gives 25.0; the float
        // cast keeps the fraction that integer division would drop.
        setProgress((float) downloadedSize / fileSize * 100f);
    }

    @Override
    public void showDownloadComplete(String messageId) {
        hideProgress();
    }

    @Override
    public void showUploadProgress(long progress) {
        reportUploadProgress(progress);
        progressView.setIndeterminate(false);
        progressView.setVisibility(View.VISIBLE);
    }

    private void reportUploadProgress(long progress) {
        // Reads the size from the bound message, so this only works after bindMessage has set
        // message.
        long fileSize = message.getMediaInfo().fileSize;

        // A size of zero or less cannot yield a percentage, so the update is skipped and the view
        // keeps its previous state.
        if (fileSize <= 0) {
            Log.debug("setUploadingProgress() encountered invalid EmbeddedFile size, printing info...embeddedFile.toJsonString(): " + message.toString());
            return;
        }

        // For example, 512 of 2048 bytes gives 25.0. The two raw sizes are then formatted with
        // Utils.formatFileSize and joined with " / ".
        float newProgressPercentage = (float) progress / fileSize * 100f;

        String strProgress = Utils.formatFileSize(progress);
        String strFileSize = Utils.formatFileSize(fileSize);

        updateProgressWithText(newProgressPercentage, strProgress + " / " + strFileSize);
    }

    @Override
    public void showUploadStarted(long offset) {
        // An upload resumed from a non-zero offset shows that offset's percentage at once instead
        // of starting from 0.
        reportUploadProgress(offset);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUploadComplete() {
        hideProgress();
    }

    @Override
    public void showUploadFailed() {
        hideProgress();
    }

    protected void onFileClick() {
        String filePath = message.getMediaInfo().localPath;

        // A path that is set but names no existing file is treated as absent, so the branches
        // below only open files that exist on disk.
        if (!(filePath == null || new File(filePath).exists())) {
            filePath = null;
        }

        // For incoming messages, the file is opened, a download is waited on, or a save is
        // started. For outgoing messages, uploading is checked before downloading, and the file is
        // opened only when neither transfer is running.
        if (message.direction == IM800Message.MessageDirection.INCOMING) {
            if (filePath != null) {
                Log.debug("File OnClick: Incoming, open the file");
                openFile(filePath);
            } else {
                if (downloading) {
                    getSelectedBubbleDrawable();
                } else if (!waitingForDownload && checkNetwork()) {
                    Log.debug("File OnClick: not downloaded, start downloading!");
                    eventListener.saveMessage(message);
                }
            }
        } else {
            if (uploading) {
                Log.debug("File OnClick: Outgoing & is uploading, stop uploading!");
                // A tap on an outgoing message that is still uploading passes the message to
                // resendMessage.
                eventListener.resendMessage(message);
            } else if (downloading) {
                Log.debug("File OnClick: Outgoing & is downloading, stop downloading!");
                getSelectedBubbleDrawable();
            } else if (filePath == null) {
                Log.debug("File OnClick: Outgoing & not downloaded, start downloading!");
                if (checkNetwork()) {
                    eventListener.saveMessage(message);
                }
            } else {
                Log.debug("File OnClick: Outgoing, open the file");
                openFile(filePath);
            }
        }
    }

    @Override
    public void updateFileSize() {
    }

    @Override
    public void onFileReady(Uri messageRef, String thumbnailPath) {

    }

    @Override
    public void onEmbeddedDataReady(Uri messageRef, String destinationFilePath, Object arg) {

    }

    /**
     * Implementations open the existing local file at the given path.
     */
    protected abstract void openFile(String localUrl);
}
