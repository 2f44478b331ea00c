/*
 * Binds a YouTube or Youku post: its duration label, video name, a type icon, a thumbnail and a
 * media control button, plus a forward button shown only in view mode 0. onBind sets the duration,
 * then the text and icon, then hands the post to ChannelThumbnailHelper for the image. A tap on
 * the control button goes to the callback with the post and the button. The per-post play state is
 * not used.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.YouTubeItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.welvetra.wispiapp.R;

public class YouTubeItemViewHolder extends BasicItemViewHolder<YouTubeItemCallback> implements View.OnClickListener {

    private TextView durationView;
    private ImageView controlButton;
    private ImageView thumbnailView;
    private ImageView typeIconView;
    private TextView bodyView;
    private View forwardButton;

    /**
     * This is the same callback passed to the base class; onClick reads it from this field.
     */
    private YouTubeItemCallback callback;
    private ChannelThumbnailHelper thumbnailHelper;

    private final int viewMode;

    public YouTubeItemViewHolder(@NonNull LoadImageTaskManager manager,
                                 @Nullable YouTubeItemCallback callback,
                                 @NonNull View itemView,
                                 int viewMode) {
        super(callback, itemView);
        this.callback = callback;

        durationView = (TextView) findView(R.id.duration);
        controlButton = (ImageView) findView(R.id.media_control_button);
        thumbnailView = (ImageView) findView(R.id.msg_thumbnail);
        typeIconView = (ImageView) findView(R.id.item_type_icon);
        bodyView = (TextView) findView(R.id.msg_body);
        forwardButton = (View) findView(R.id.btn_forward_post);

        // The helper receives the image manager, the thumbnail view, this holder and the callback;
        // its first argument is null.
        thumbnailHelper = new ChannelThumbnailHelper(null, manager,thumbnailView, this, getCallback());
        controlButton.setOnClickListener(this);
        this.viewMode = viewMode;
    }

    /**
     * Play state has no effect on this item, so the override leaves the bound views as they are.
     */
    @Override
    protected void updatePostState(@NonNull ChannelChatRoomFragment$ChannelPostDataState dataState) {
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        if (viewMode == 0) {
            forwardButton.setVisibility(View.VISIBLE);
        } else {
            forwardButton.setVisibility(View.GONE);
        }

        refreshStatus();
        updateContent();

        //Handle Media
        thumbnailHelper.bindPost(getPostData());
    }

    private void updateContent() {
        PostData postData = getPostData();
        Context context = getContext();

        if (postData == null || context == null) {
            return;
        }

        // The embedded resource must be an EmbeddedYouTubeResource or null, since any other type
        // makes this cast throw. A null or empty video name hides the body text.
        MessageElementFactory.EmbeddedYouTubeResource data = (MessageElementFactory.EmbeddedYouTubeResource) postData.getEmbeddedResource();
        if (data != null && !TextUtils.isEmpty(data.videoName)) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(data.videoName);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        int contentTypeIcon;
        // Only the youku content type gets the Youku icon; every other type, YouTube included,
        // gets the YouTube icon.
        if (postData.getContentType().equals(IM800Message.MessageContentType.youku)) {
            contentTypeIcon = R.drawable.chat_youku;
        } else {
            contentTypeIcon = R.drawable.chat_youtube;
        }
        typeIconView.setImageDrawable(ContextCompat.getDrawable(context, contentTypeIcon));
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.YOUTUBE_ITEM;
    }

    protected void refreshStatus() {
        PostData postData = getPostData();
        // A missing post passes -1, which hides the duration label.
        setDuration(postData != null ? postData.getDuration() : -1L);
    }

    protected void setDuration(long duration) {
        if (durationView != null) {
            if (duration >= 0) {
                // The value is divided by 1000 before formatting, so 65000 is passed as 65. Zero
                // still shows; only negative values hide the label.
                durationView.setText(DateUtil.formatDurationSeconds((int) duration / 1000));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_control_button:
                if (callback != null) {
                    callback.onYouTubeControlClick(getPostData(), view);
                }
                break;
        }
    }

}
