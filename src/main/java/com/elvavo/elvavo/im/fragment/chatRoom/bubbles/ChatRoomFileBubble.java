/*
 * Draws a generic file message with its name, formatted size, a type icon and a type-specific
 * background chosen from the file name's guessed MIME type. A control button's image follows the
 * upload and download state. Progress and completion callbacks inherited through
 * ChatRoomFileProgressBubble are overridden to mirror progress text into the size view and switch
 * the button between cancel and download images. A finished or failed download restores the real
 * file size. Tapping the message body calls onFileClick. openFile builds a view or install intent
 * for a local path, checks that some activity can handle it, and shows a chooser or an error
 * dialog. Two enums map known document MIME types to icons and backgrounds.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Arrays;

public class ChatRoomFileBubble extends ChatRoomFileProgressBubble {
    public static final int[] layouts = {
            R.layout.chat_room_bubble_file_right,
            R.layout.chat_room_bubble_file_left
    };
    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileIconView;
    /**
     * Guessed from the file name on each bind; null when the name is empty, which selects the
     * general icon and background.
     */
    private String mimeType;
    private ImageView mediaControlButton;
    private View downloadContainer;

    ChatRoomFileBubble(View itemView, Context context) {
        super(itemView, context);

        // Only the message display gets the click listener here; onClick routes it to onFileClick
        // and other views to the superclass.
        messageDisplay.setOnClickListener(this);
        fileNameView = (TextView) itemView.findViewById(R.id.file_name);
        fileSizeView = (TextView) itemView.findViewById(R.id.file_size);
        fileIconView = (ImageView) itemView.findViewById(R.id.file_type_icon);
        downloadContainer = itemView.findViewById(R.id.download_button_container);
        // Setup the different control button for download and upload
        mediaControlButton = (ImageView) itemView.findViewById(R.id.media_control_button);

        // The cast requires the button's parent to supply MarginLayoutParams. The keyline_8 margin
        // is applied on all four sides, and the button starts with the cancel image.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mediaControlButton.getLayoutParams();
        int margin = (int) context.getResources().getDimension(R.dimen.keyline_8);

        layoutParams.setMargins(margin, margin, margin, margin);
        mediaControlButton.setLayoutParams(layoutParams);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);

        applyContainerMargins(context);
    }

    private void applyContainerMargins(Context context) {
        // Same margin treatment for progressView, using the smaller keyline_2 dimension.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        int margin = (int) context.getResources().getDimension(R.dimen.keyline_2);
        layoutParams.setMargins(margin, margin, margin, margin);

        progressView.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        super.bindMessage(message);

        messageDisplay.setBackgroundResource(getBubbleBackground());

        String fileName = message.getMediaInfo().fileName;

        if (!TextUtils.isEmpty(fileName)) {
            mimeType = FileUtil.guessMimeType(fileName);
        } else {
            mimeType = null;
        }

        // The background depends on mimeType, so it must be set after the MIME guess above.
        downloadContainer.setBackground(ContextCompat.getDrawable(context, getDuration()));
        final String fileSize = Utils.formatFileSize(message.getMediaInfo().fileSize);

        fileSizeView.setText(fileSize);
        fileNameView.setText(fileName);
        fileIconView.setImageResource(getFileIconRes(mimeType));

        // timeText is looked up again on each bind before bindTime uses it.
        timeText = (TextView) itemView.findViewById(R.id.msg_time);
        bindTime();
        bindTimeColor(this.message);
    }

    /**
     * Classifies the MIME type. Video gets the video icon, a type classified as file is looked up
     * in DocumentIcon, and anything else, including null, gets the general icon. Example: if
     * "application/pdf" is classified as file, the result is bubble_file_pdf.
     */
    private int getFileIconRes(String mimeType) {
        if (mimeType == null) {
            return R.drawable.bubble_file_general;
        } else {
            IM800Message.MessageContentType type = FileClassificationProvider.ClassificationMimeType.fromMimeType(mimeType);
            switch (type) {
                case video:
                    return R.drawable.bubble_file_video;
                case file:
                    return DocumentIcon.getIconResForMime(mimeType);
                default:
                    return R.drawable.bubble_file_general;
            }
        }
    }

    /**
     * Same classification as getFileIconRes, but it returns the bubble background from the
     * file_bubble_ drawables through DocumentIconDrawable.
     */
    private int getDuration() {
        if (mimeType == null) {
            return R.drawable.file_bubble_general;
        } else {
            IM800Message.MessageContentType type = FileClassificationProvider.ClassificationMimeType.fromMimeType(mimeType);
            switch (type) {
                case video:
                    return R.drawable.file_bubble_video;
                case file:
                    return DocumentIconDrawable.getDrawableResForMime(mimeType);
                default:
                    return R.drawable.file_bubble_general;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.msg_display == v.getId()) {
            onFileClick();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void openFile(String filePath) {
        // A null path is ignored and nothing opens.
        if (filePath != null) {
            Intent intent;
            Uri uri;
            File file = new File(filePath);

            // From Android N, plain file URIs cannot be exposed to other apps, so the URI comes
            // from FileUtil.getFileUri, and APK files get an install intent there. Older versions
            // use a file URI and always ACTION_VIEW.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = FileUtil.isApk(filePath) ? new Intent(Intent.ACTION_INSTALL_PACKAGE) : new Intent(Intent.ACTION_VIEW);
                uri = FileUtil.getFileUri(context, file);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                uri = Uri.fromFile(file);
            }

            // Read permission lets the receiving app open the URI it is handed.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Type of the file
            String type = URLConnection.guessContentTypeFromName(filePath);
            FileProvider.grantAccessForUri(uri);
            intent.setDataAndType(uri, type);

            // Make sure intent is valid before calling startActivity
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

            // When no activity matches, a dialog reports that the action can't be performed;
            // otherwise the user picks an app from a chooser.
            if (resInfos.size() > 0) {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.SELECT_ACTION)));
            } else {
                ElvavoDialogFactory.getInstance().buildFromResIds(context, R.string.POPUP_WISPI, R.string.action_can_not_perform).create().show();
            }
        }
    }

    @Override
    protected void showDownloadProgress(String uri, int value, int max) {
        // Builds the progress text, e.g. value 500 and max 1000 give formatFileSize(500) + " / " +
        // formatFileSize(1000). The text is passed to super in place of the uri argument and also
        // shown in the size view.
        String progress = Utils.formatFileSize(value) + " / " + Utils.formatFileSize(max);
        super.showDownloadProgress(progress, value, max);
        fileSizeView.setText(progress);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    public void showDownloadComplete(String chatId) {
        // After super runs, the size view switches from progress text back to the file's total
        // size, and the button shows the download image.
        super.showDownloadComplete(chatId);
        updateFileSize();
        mediaControlButton.setImageResource(R.drawable.bubble_download);
    }

    @Override
    public void updateFileSize() {
        // Only messages with media content have a size to show; others keep the current text.
        if (message.hasMediaContent()) {
            fileSizeView.setText(Utils.formatFileSize(message.getMediaInfo().fileSize));
        }
    }

    @Override
    public void onFileReady(Uri localUri, String chatId) {
        updateFileSize();
    }

    @Override
    protected void showResumedDownload() {
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    protected void showOutgoingPending() {
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    public void showUploadProgress(long uploadingBytes) {
        super.showUploadProgress(uploadingBytes);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    public void showUploadStarted(long uploadingBytes) {
        super.showUploadStarted(uploadingBytes);
        mediaControlButton.setImageResource(R.drawable.bubble_cancel);
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        // The container is hidden together with the progress and reappears in setProgress on the
        // next update.
        downloadContainer.setVisibility(View.GONE);
    }

    @Override
    protected void setProgress(float progress) {
        // Any progress update makes the container visible again after hideProgress.
        if (downloadContainer.getVisibility() == View.GONE) {
            downloadContainer.setVisibility(View.VISIBLE);
        }
        super.setProgress(progress);
    }

    @Override
    protected void updateProgressWithText(float progress, String text) {
        super.updateProgressWithText(progress, text);
        fileSizeView.setText(text);
    }

     /**
      * Maps document MIME types to bubble icons. The split DOC and EXCEL strings are concatenated
      * at compile time into single OOXML type names.
      */
     public enum DocumentIcon {

        PDF(R.drawable.bubble_file_pdf, "application/pdf"),
        DOC(R.drawable.bubble_file_doc,
                "application/msword",
                "application/vnd.openxmlformats-officedocument" +
                        ".wordprocessingml" + ".document"
        ),
        EXCEL(R.drawable.bubble_file_excel, "application/vnd.ms-excel",
                "application/vnd" + ".openxmlformats-officedocument.spreadsheetml" + ".sheet")
        ;

        private final List<String> mimeTypes;
        private final int iconRes;

        DocumentIcon(int iconRes, String... mimeTypes) {
            this.mimeTypes = Arrays.asList(mimeTypes);
            this.iconRes = iconRes;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose list holds the
         * exact MIME string, using case-sensitive equals; anything unmatched gets the general
         * icon.
         */
        public static int getIconResForMime(String mime) {
            for (DocumentIcon icon : values()) {
                if (icon.mimeTypes.contains(mime)) {
                    return icon.iconRes;
                }
            }

            return R.drawable.bubble_file_general;
        }

    }

    /**
     * Holds the same MIME lists as DocumentIcon but maps them to bubble backgrounds. A type added
     * to only one enum gets a specific icon with the general background, or the reverse.
     */
    enum DocumentIconDrawable {

        PDF(R.drawable.file_bubble_pdf, "application/pdf"),
        DOC(R.drawable.file_bubble_doc,
                "application/msword",
                "application/vnd.openxmlformats-officedocument" +
                        ".wordprocessingml" + ".document"
        ),
        EXCEL(R.drawable.file_bubble_excel, "application/vnd.ms-excel",
                "application/vnd" + ".openxmlformats-officedocument.spreadsheetml" + ".sheet")
        ;

        private final List<String> mimeTypes;
        private final int drawableRes;

        DocumentIconDrawable(int drawableRes, String... mimeTypes) {
            this.mimeTypes = Arrays.asList(mimeTypes);
            this.drawableRes = drawableRes;
        }

        /**
         * Same exact-match scan as DocumentIcon; an unmatched or null MIME type returns
         * file_bubble_general.
         */
        static int getDrawableResForMime(String mime) {
            for (DocumentIconDrawable drawable : values()) {
                if (drawable.mimeTypes.contains(mime)) {
                    return drawable.drawableRes;
                }
            }

            return R.drawable.file_bubble_general;
        }


    }
}
