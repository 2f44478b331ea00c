/*
 * Base for a chat bubble that shows one file message with a circular progress indicator for its
 * upload or download. bindView asks the subclass to inflate the bubble, then initViewHolder finds
 * the progress view that every later callback uses, so bindView must run before any progress or
 * transfer method. Transfer callbacks funnel into updateProgressValue, which turns the indicator
 * determinate and shows it. Errors and cancellation go through resetProgress, which hides it.
 * Subclasses supply the layout, onUnbind and onFileSaved, and override the hooks to change icons
 * or text.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

abstract class ChatRoomFileBubbleBaseViewHolder
{
    protected final Context context;
    protected CircularProgressView progressView;
    protected View bubbleView;
    protected final RoomStateMessage message;
    protected String fileName;
    protected String mimeType;

    ChatRoomFileBubbleBaseViewHolder(Context context, RoomStateMessage message, String fileName, String mimeType)
    {
        this.context = context;
        this.message = message;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    /**
     * Inflation has to come first because initViewHolder looks up its children inside the returned
     * view.
     */
    void bindView(View parentView)
    {
        bubbleView = inflateBubbleView(parentView);
        initViewHolder(bubbleView, message);
    }

    int getTimeViewId()
    {
        return R.id.msg_time;
    }

    protected abstract View inflateBubbleView(View parentView);

    /**
     * A null path does nothing. The MIME type is guessed from the file name and may be null. The
     * chooser starts only when some activity can handle the intent; otherwise a dialog says the
     * action cannot be performed.
     */
    void openFile(String fileAbsolutePath)
    {
        if (fileAbsolutePath != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String ext = URLConnection.guessContentTypeFromName(fileAbsolutePath);
            Uri uri = FileUtil.getFileUri(context, new File(fileAbsolutePath));
            FileProvider.grantAccessForUri(uri);
            intent.setDataAndType(uri, ext);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos.size() > 0)
            {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.SELECT_ACTION)));
            }
            else
            {
                ElvavoDialogFactory.getInstance().buildFromResIds(context,
                        R.string.POPUP_WISPI, R.string.action_can_not_perform).create().show();
            }
        }
    }

    /**
     * The layout must contain media_progress_bar. The indicator starts spinning indeterminately
     * and stays visible until a real value arrives.
     */
    void initViewHolder(View bubbleView, RoomStateMessage message)
    {
        progressView = (CircularProgressView) bubbleView.findViewById(R.id.media_progress_bar);
        progressView.setIndeterminate(true);
        progressView.setColor(context.getResources().getColor(R.color.conf_chat_room_bg));
        progressView.setVisibility(View.VISIBLE);

        layoutProgressView();
    }

    abstract void onUnbind();

    /**
     * The cast needs MarginLayoutParams from the parent layout or it throws ClassCastException.
     * The keyline_2 dimension is used for all four margins.
     */
    void layoutProgressView()
    {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        int sm = (int) this.context.getResources().getDimension(R.dimen.keyline_2);
        lp.setMargins(sm, sm, sm, sm);
        progressView.setLayoutParams(lp);
    }

    void resumeDownload()
    {
        Log.debug("resumeDownloadIfNeeded");
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.VISIBLE);
    }

    void resumeUpload()
    {
        Log.debug("resumeUploadIfNeeded");
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.VISIBLE);
    }

    void resetProgress()
    {
        progressView.setProgress(0);
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.GONE);
    }

    /**
     * value is a percentage. The first call switches the indicator from spinning to showing a
     * fixed fraction.
     */
    protected void updateProgressValue(float value)
    {
        if (progressView.isIndeterminate())
        {
            progressView.setIndeterminate(false);
        }
        progressView.setProgress(value);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The text is ignored here; subclasses override this to show it.
     */
    void updateProgressWithText(float value, String progressText)
    {
        updateProgressValue(value);
    }

    void onProgressUpdate(String progressText, int progress, int total)
    {
        // progress is cast to float before dividing, so this is not integer division: 512 of 2048
        // gives 25.0, where int math would give 0. A total of zero yields Infinity or NaN.
        updateProgressValue(((float) progress / total * 100.0f));
    }

    void onDownloadError(String error)
    {
        resetProgress();
    }


    void onUploadStart()
    {

    }

    void onUploadComplete()
    {

    }

    /**
     * sizeToDownload is not used; the indicator only becomes determinate and visible.
     */
    void onDownloadStarted(long sizeToDownload)
    {
        progressView.setIndeterminate(false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * A file size of zero or less is logged and skipped, which also avoids dividing by zero.
     * Example: 1048576 of 4194304 bytes gives 25.0, with both sizes formatted by
     * Utils.formatFileSize and joined by a slash as the text.
     */
    private void updateUploadProgress(long uploadedBytes)
    {
        final long totalBytes = message.getMediaInfo().fileSize;
        if (totalBytes <= 0)
        {
            Log.debug("setUploadingProgress() encountered invalid EmbeddedFile size, " +
                            "printing info...embeddedFile.toJsonString(): " +
                            message.toString());
            return;
        }

        final float bytesUploaded = uploadedBytes;

        final float progress = bytesUploaded / totalBytes * 100.0f;

        updateProgressWithText(progress, Utils.formatFileSize(uploadedBytes) + " / " +
                Utils.formatFileSize(totalBytes));
    }

    void onUploadProgress(long progress)
    {
        updateUploadProgress(progress);
        progressView.setVisibility(View.VISIBLE);
    }

    void refreshFileSize()
    {

    }

    abstract void onFileSaved(Uri fileUri, String localPath);

    void onUploadError()
    {
        resetProgress();
    }

    void onDownloadCancelled()
    {
        resetProgress();
    }

    void onRecycle()
    {

    }

    /**
     * 0 marks the plain file bubble; the music bubble returns 1.
     */
    protected int getBubbleType()
    {
        return 0;
    }
}
