/*
 * Draws one image post in the channel chat room and turns its taps into download, upload-cancel or
 * open-image requests sent to the ImageItemCallback. On bind it sizes the thumbnail, loads it
 * through ImageManager, and sets the caption's tag-link handling. It then draws the transfer
 * controls from the shared ChannelPostDataState and may start a download on its own. The numeric
 * upload/download state drives both what the progress ring and control button show and what a tap
 * on the button does. startDownload and the cancel branches in onClick write that state first and
 * then redraw.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ImageItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.textlink.TagLinkMovementMethod;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.ImageOptions;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.io.File;

public class ImageItemViewHolder extends BasicItemViewHolder<ImageItemCallback>
        implements View.OnClickListener {

    private final ElvavoImageView thumbnail;
    private ImageView controlButton;
    private CircularProgressView progressBar;
    private View playButtonContainer;
    private View forwardButton;
    private ViewGroup selectionArea;
    private final int forwardButtonSize;

    public ImageItemViewHolder(ImageItemCallback callback, View itemView) {
        super(callback, itemView);

        selectionArea = (ViewGroup) findView(R.id.post_selection_area);

        thumbnail = (ElvavoImageView) itemView.findViewById(R.id.msg_thumbnail);
        thumbnail.setOnClickListener(this);

        controlButton = (ImageView) findView(R.id.media_control_button);
        progressBar = (CircularProgressView) findView(R.id.media_progress_bar);
        playButtonContainer = (View) findView(R.id.play_button_container);
        forwardButton = (View) findView(R.id.btn_forward_post);

        // Clears the button image so it shows nothing until updatePostState picks a download or
        // cancel icon.
        controlButton.setImageResource(0);
        controlButton.setOnClickListener(this);

        progressBar.setColor(getContext().getResources().getColor(R.color.conf_chat_room_bg));
        // With a maximum of 1.0, the fractional progress values passed to updateProgress fill the
        // ring directly, so 0.5 draws half of it.
        progressBar.setMaxProgress(1.0f);

        forwardButtonSize = getContext().getResources().getDimensionPixelSize(R.dimen.forward_btn_size);
    }

    @Override
    public void onBind(int pos) {
        super.onBind(pos);

        // The thumbnail is sized before its image is loaded, so the image is laid out at the width
        // left beside the forward button.
        updateThumbnailSize();

        PostData data = getPostData();
        displayThumbnail(data);
        updateCaption();

        updatePostState(getPostDataState());

        // Auto-downloads on bind only when no transfer is running, the local file is absent and
        // data usage settings allow this content type.
        ChannelChatRoomFragment$ChannelPostDataState bindState = getPostDataState();
        // A null state counts as idle here. isFileMissing reads the caption as a local path, so a
        // post whose caption is empty or points nowhere is fetched on bind if the settings allow
        // it.
        if ((bindState == null || bindState.getUploadDownloadState() == 0)
                && isFileMissing(data) && isAllowedByDataSettings(data)) {
            startDownload();
        }
    }

    @Override
    protected void updateCaption() {
        // Handle Tag Link
        super.updateCaption();

        if (captionView != null) {
            // A fresh TagLinkMovementMethod is attached on each caption update, so tag links in
            // the caption text can be tapped.
            linkMovementMethod = new TagLinkMovementMethod();
            captionView.setMovementMethod(linkMovementMethod);
        }
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        // A post with no state yet gets a primary-coloured spinning ring and no button. Any other
        // path switches the ring back to white.
        if (state == null) {
            controlButton.setVisibility(View.GONE);
            progressBar.setColor(progressBar.getResources().getColor(R.color.primary));
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            return;
        } else {
            progressBar.setColor(progressBar.getResources().getColor(android.R.color.white));
        }

        PostData data = getPostData();

        IM800Message.MessageStatus status = null;

        if (data != null) {
            status = data.getStatus();
        }

        // For a null, failed or delivered status, all transfer controls are hidden before the
        // state switch is reached, so the upload/download state is drawn only for other statuses.
        if (status == null || status == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED || status == IM800Message.MessageStatus.OUTGOING_DELIVERED) {
            progressBar.setVisibility(View.GONE);
            controlButton.setVisibility(View.GONE);
            playButtonContainer.setVisibility(View.GONE);
            return;
        }

        // Each case sets the visibility of the ring, the button and its container together, so
        // leaving one out keeps whatever the view showed for the item it was last bound to.
        switch (state.getUploadDownloadState()) {
            // State 0 is idle. A missing file gets the download button.
            case 0:
                progressBar.setVisibility(View.GONE);
                if (isFileMissing(data)) {
                    // Offer the download button
                    controlButton.setVisibility(View.VISIBLE);
                    controlButton.setImageResource(R.drawable.bubble_download);
                    playButtonContainer.setVisibility(View.VISIBLE);
                    setProgressIndeterminate(true);
                    break;
                }
                controlButton.setVisibility(View.GONE);
                playButtonContainer.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                controlButton.setVisibility(View.VISIBLE);
                controlButton.setImageResource(R.drawable.bubble_cancel);
                playButtonContainer.setVisibility(View.VISIBLE);
                updateProgress(state.getUploadDownloadProgress());
                break;
            case 5:
                if (!progressBar.isIndeterminate()) {
                    setProgressIndeterminate(true);
                }
                progressBar.setVisibility(View.VISIBLE);
                controlButton.setVisibility(View.VISIBLE);
                playButtonContainer.setVisibility(View.VISIBLE);
                controlButton.setImageResource(R.drawable.bubble_cancel);
                break;
            // State 7 shows a determinate ring at zero but does not change the button image, so
            // the button keeps the icon from the last state drawn.
            case 7:
                if (progressBar.isIndeterminate()) {
                    setProgressIndeterminate(false);
                }
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                controlButton.setVisibility(View.VISIBLE);
                playButtonContainer.setVisibility(View.VISIBLE);
                break;
            case 8:
                updateProgress(state.getUploadDownloadProgress());
                progressBar.setVisibility(View.VISIBLE);
                playButtonContainer.setVisibility(View.VISIBLE);
                controlButton.setVisibility(View.VISIBLE);
                controlButton.setImageResource(R.drawable.bubble_cancel);
                break;
            case 3:
            // States 3 and 9 reload the thumbnail, because the local file may only now exist, and
            // then hide every control.
            case 9:
                displayThumbnail(getPostData());
                progressBar.setVisibility(View.GONE);
                controlButton.setVisibility(View.GONE);
                playButtonContainer.setVisibility(View.GONE);
                break;
            case 10:
                progressBar.setVisibility(View.GONE);
                controlButton.setVisibility(View.GONE);
                playButtonContainer.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                controlButton.setVisibility(View.GONE);
                playButtonContainer.setVisibility(View.GONE);
                break;
        }
    }

    private void setProgressIndeterminate(boolean b) {
        progressBar.setIndeterminate(b);
        // Forces a redraw so the switch between spinning and determinate modes shows at once.
        progressBar.invalidate();
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.IMAGE_ITEM;
    }

    @Override
    public void onClick(View v) {
        PostData data = getPostData();
        if (data == null) {
            return;
        }
        // A tap on the thumbnail with no local file is routed through the control-button branch.
        // The inner call passes controlButton, so the recursion stops after one level.
        if (v.getId() != R.id.media_control_button) {
            if (isFileMissing(data)) {
                onClick(controlButton);
            } else {
                openThumbnail();
            }
            return;
        }

        ChannelChatRoomFragment$ChannelPostDataState state = getPostDataState();
        if (state == null) {
            return;
        }
        int uploadDownloadState = state.getUploadDownloadState();
        // States not listed here ignore the tap. After a cancel, the state is reset to 0 locally
        // and redrawn, which brings back the download button when the file is still missing.
        switch (uploadDownloadState) {
            case 0:
                startDownload();
                break;
            case 2:
                cancelDownload();
                state.setUploadDownloadState(0);
                updatePostState(state);
                break;
            case 8:
            case 5:
                cancelUpload();
                state.setUploadDownloadState(0);
                updatePostState(state);
                break;
        }
    }

    /**
     * Asks the callback about the post, by its key, only when the key is non-empty, a callback
     * exists and the post still has no thumbnail info.
     */
    private void refreshStatus() {
        PostData postData = getPostData();
        String ownerId = null;

        if (postData != null) {
            ownerId = postData.getPostKeyValue();
        }
        if (!TextUtils.isEmpty(ownerId) && getCallback() != null) {
            if (ChannelChatRoomUtil.getThumbnailInfo(postData) == null) {
                getCallback().onThumbnailClick(ownerId);
            }
        }
    }

    /**
     * Expects a non-null post. Both an empty caption and a path that does not exist on disk count
     * as missing.
     */
    private boolean isFileMissing(PostData data) {
        return TextUtils.isEmpty(data.getCaption()) || !new File(data.getCaption()).exists();
    }

    private boolean isAllowedByDataSettings(PostData data) {
        return DataUsageSettingsUtils.isContentTypeAllowed(getContext(), data.getContentType());
    }

    /**
     * The state is set to 2 before the request and redraw, so the button turns into a cancel
     * button at once. If there is no state, the redraw shows the plain spinner instead.
     */
    private void startDownload() {
        ChannelChatRoomFragment$ChannelPostDataState state = getPostDataState();
        if (state != null) {
            state.setUploadDownloadState(2);
        }
        getCallback().onDownloadRequest(getPostData());
        updatePostState(state);
    }

    private void cancelDownload() {
        getCallback().onCancelDownload(getPostData());
    }

    private void cancelUpload() {
        PostData data = getPostData();
        getCallback().onCancelUpload(data.getOwnerId(), data.getPostKeyValue());
    }

    private void openThumbnail() {
        // The tag holds the URI string stored by displayThumbnail. It stays null if no thumbnail
        // info was ever found for the view.
        String thumbnailTag = (String) thumbnail.getTag();
        ChannelThumbnailHelper.ThumbnailData thumbnailDownloadInfo = new ChannelThumbnailHelper.ThumbnailData(thumbnailTag);
        getCallback().onImageItemClick(getPostData(), thumbnail,
                thumbnailDownloadInfo);
    }

    private void displayThumbnail(PostData thumbnailData) {
        // A null result means there is nothing to load yet, so refreshStatus is asked to fetch it.
        // When the second value is true, the image is drawn with blurred options.
        Pair<String, Boolean> thumbnailInfo = ChannelChatRoomUtil.getThumbnailInfo(thumbnailData);
        if (thumbnailInfo == null) {
            refreshStatus();
        } else {
            thumbnail.setTag(thumbnailInfo.first);
            ImageOptions options = null;
            if (thumbnailInfo.second) {
                options = ImageOptions.blurred(4, 4);
            }
            ImageManager.getInstance().displayImageWithOptions(thumbnail, Uri.parse(thumbnailInfo.first), options);
        }
    }

    private void updateThumbnailSize() {
        ViewGroup.MarginLayoutParams forwardLP = (ViewGroup.MarginLayoutParams) forwardButton.getLayoutParams();
        // Adds up the horizontal space the thumbnail cannot use. For example, padding of 8 and 8,
        // margins of 4 and 4, and a 40 px button give 64 px for bindSize to subtract.
        int horizontalPaddingSpace =
                selectionArea.getPaddingLeft()
                        + selectionArea.getPaddingRight()
                        + forwardLP.leftMargin
                        + forwardLP.rightMargin
                        + forwardButtonSize;

        new ChannelThumbnailHelper(thumbnail).bindSize(getPostData(), horizontalPaddingSpace);
    }

    private void updateProgress(float progress) {
        // The ring keeps spinning until progress passes 0.1. At 0.05 it still spins, while at 0.3
        // it turns determinate and shows 30%.
        if (progressBar.isIndeterminate() && progress > 0.1f) {
            setProgressIndeterminate(false);
        }
        progressBar.setProgress(progress);
    }

    @Override
    protected int getThemeResId() {
        return 1;
    }
}
