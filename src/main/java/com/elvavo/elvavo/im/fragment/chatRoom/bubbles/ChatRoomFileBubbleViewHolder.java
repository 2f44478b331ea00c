/*
 * Shows a generic file message: name, size and a type icon, plus a download container and a
 * control button laid over the circular progress indicator from the base class. After the base
 * setup it looks up its own views and fills them from the message. Icons come from the MIME type
 * in two ways: a background for the download container and a small type icon. While a transfer
 * runs, the size text is replaced by progress text and the button shows the cancel image. On an
 * error or a saved file the formatted size comes back, and a download error also restores the
 * download image. resetProgress hides the container, and the next progress value shows it again.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.welvetra.wispiapp.R;

import java.util.Arrays;
import java.util.List;

class ChatRoomFileBubbleViewHolder extends ChatRoomFileBubbleBaseViewHolder
{
    private TextView fileNameText;
    private TextView fileSizeText;
    private ImageView fileTypeIcon;
    private ImageView mediaControlButton;
    private View downloadButtonContainer;

    ChatRoomFileBubbleViewHolder(Context context, RoomStateMessage message, String fileName, String mimeType)
    {
        super(context, message, fileName, mimeType);
    }

    @Override
    protected void initViewHolder(View bubbleView, RoomStateMessage message)
    {
        // Runs first so progressView exists. The resetProgress and updateProgressValue overrides
        // below also need downloadButtonContainer, which is only set further down.
        super.initViewHolder(bubbleView, message);

        fileNameText = (TextView) bubbleView.findViewById(R.id.file_name);
        fileSizeText = (TextView) bubbleView.findViewById(R.id.file_size);
        fileTypeIcon = (ImageView) bubbleView.findViewById(R.id.file_type_icon);
        downloadButtonContainer = bubbleView.findViewById(R.id.download_button_container);
        downloadButtonContainer.setBackground(ContextCompat.getDrawable(context, getDocumentIconResource()));

        mediaControlButton = (ImageView) bubbleView.findViewById(R.id.media_control_button);
        // The keyline_8 margin is applied on all sides; the cast requires MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mediaControlButton.getLayoutParams();
        int sm = (int) this.context.getResources().getDimension(R.dimen.keyline_8);
        lp.setMargins(sm, sm, sm, sm);
        mediaControlButton.setLayoutParams(lp);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);

        // Must follow the lookups above, since it writes into the views they found.
        bindFileInfo(message);

    }

    /**
     * A null MIME type, or a content type other than video, audio or file, keeps the general
     * background. For file, the local enum maps exact MIME strings: application/pdf gets the PDF
     * drawable, and an unlisted type such as text/plain falls back to the general one.
     */
    private int getDocumentIconResource()
    {
        int docIcon = R.drawable.file_bubble_general;

        if (mimeType != null)
        {
            IM800Message.MessageContentType contentType = FileClassificationProvider.ClassificationMimeType.fromMimeType(mimeType);
            switch (contentType)
            {
                case video:
                    docIcon = R.drawable.file_bubble_video;
                    break;

                case audio:
                    docIcon = R.drawable.file_bubble_audio;
                    break;

                case file:
                    docIcon = DocumentIconDrawable.getIconForMimeType(mimeType);
                    break;
            }
        }

        return docIcon;
    }

    @Override
    void onUnbind()
    {
    }

    @Override
    protected View inflateBubbleView(View parentView)
    {
        // A ViewStub can be inflated only once, so an already inflated file_view in this parent is
        // reused; the stub is inflated only when there is none.
        View bubbleView = parentView.findViewById(R.id.file_view);
        if (bubbleView == null) {
            ViewStub bubbleLayout = (ViewStub) parentView.findViewById(R.id.file_bubble_view);
            bubbleView = bubbleLayout.inflate();
        }
        bubbleView.setVisibility(View.VISIBLE);

        // Hides the music layout the same parent may hold from the music bubble, so only one kind
        // is visible.
        View music = parentView.findViewById(R.id.music_view);
        if (music != null)
        {
            music.setVisibility(View.GONE);
        }

        return bubbleView;
    }

    private void bindFileInfo(RoomStateMessage message)
    {
        String size = Utils.formatFileSize(message.getMediaInfo().fileSize);
        fileSizeText.setText(size);
        fileNameText.setText(this.fileName);
        fileTypeIcon.setImageResource(getMimeIconResource(this.mimeType));
    }

    /**
     * Unlike the container background, there is no audio case here, so audio files keep the
     * general icon. Document types are resolved by ChatRoomFileBubble.DocumentIcon.
     */
    private int getMimeIconResource(String mimeType)
    {
        int iconResId = R.drawable.bubble_file_general;

        if (mimeType != null) {

            IM800Message.MessageContentType contentType = FileClassificationProvider.ClassificationMimeType.fromMimeType(mimeType);
            switch (contentType) {
                case video:
                    iconResId = R.drawable.bubble_file_video;
                    break;

                case file:
                    iconResId = ChatRoomFileBubble.DocumentIcon.getIconResForMime(mimeType);
                    break;
            }
        }

        return iconResId;
    }


    @Override
    void updateProgressWithText(float value, String text)
    {
        super.updateProgressWithText(value, text);
        // The size label doubles as progress text during a transfer, such as the two formatted
        // sizes joined by a slash during upload.
        fileSizeText.setText(text);
    }

    @Override
    public void onProgressUpdate(String progressText, int progress, int total)
    {
        super.onProgressUpdate(progressText, progress, total);
        // The size label shows whatever progress text the caller passes.
        fileSizeText.setText(progressText);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    /**
     * Only restores the size text; the given Uri and path are not used.
     */
    @Override
    void onFileSaved(Uri fileUri, String localPath)
    {
        refreshFileSize();
    }

    @Override
    void onDownloadError(String error)
    {
        super.onDownloadError(error);

        refreshFileSize();
        mediaControlButton.setImageResource(R.drawable.bubble_download);
    }

    @Override
    void refreshFileSize()
    {
        // Messages without media content leave the label as it is.
        if (message.hasMediaContent())
        {
            fileSizeText.setText(Utils.formatFileSize(message.getMediaInfo().fileSize));
        }
    }

    @Override
    void resetProgress()
    {
        // Besides the base reset, the download container is hidden; updateProgressValue shows it
        // again.
        super.resetProgress();

        downloadButtonContainer.setVisibility(View.GONE);
    }

    @Override
    protected void updateProgressValue(float value)
    {
        // After a reset the container is hidden. The first new value makes the indicator
        // determinate and reveals the container before the base sets the value.
        if (downloadButtonContainer.getVisibility() == View.GONE)
        {
            progressView.setIndeterminate(false);
            downloadButtonContainer.setVisibility(View.VISIBLE);
        }
        super.updateProgressValue(value);
    }

    @Override
    void onUploadStart()
    {
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    void onUploadComplete()
    {
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    void onDownloadStarted(long sizeToDownload)
    {
        super.onDownloadStarted(sizeToDownload);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    void onUploadProgress(long progress)
    {
        super.onUploadProgress(progress);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    /**
     * Maps MIME strings to document drawables. The lookup walks the constants in declaration order
     * and returns the first whose list holds the string.
     */
    private enum DocumentIconDrawable
    {
        PDF(R.drawable.file_bubble_pdf, "application/pdf"),
        DOC(R.drawable.file_bubble_doc,
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        EXCEL(R.drawable.file_bubble_excel,
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

        private final List<String> mMimeTypes;
        private final int mIconColorResource;

        DocumentIconDrawable(int iconColorResource, String... mimeTypes)
        {
            mMimeTypes = Arrays.asList(mimeTypes);
            mIconColorResource = iconColorResource;
        }

        public static int getIconForMimeType(String mime)
        {
            for (DocumentIconDrawable color : values())
            {
                // List.contains uses equals, so the match is exact and case-sensitive. A value
                // with parameters, such as application/pdf followed by a charset, does not match.
                if (color.mMimeTypes.contains(mime))
                {
                    return color.mIconColorResource;
                }
            }

            return R.drawable.file_bubble_general;
        }
    }
}
