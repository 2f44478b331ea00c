/*
 * Shows an animation asset inside a chat bubble. The constructor finds the sticker image and
 * progress view and works out a thumbnail scale from the screen width. The inherited bindMessage
 * then reads these three through the hook overrides and hands them to the download listener.
 * Messages with forward or reply info keep the normal bubble background and a coloured time label.
 * Plain animations drop the bubble background and put a drawable behind the time label instead.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.welvetra.wispiapp.R;

class ChatRoomAnimationBubble extends ChatRoomAssetBubble {
    private static final AssetUtils.AssetType animationAssetType = AssetUtils.AssetType.Animation;
    protected final static int[] bubbleLayouts = new int[]{R.layout.chat_room_bubble_asset_right, R.layout.chat_room_bubble_asset_left};
    protected final ImageView stickerImage;
    private View progressBar;
    private double thumbnailScale;

    ChatRoomAnimationBubble(View bubbleView, Context bubbleContext) {
        super(bubbleView, bubbleContext);
        stickerImage = (ImageView) bubbleView.findViewById(R.id.sticker_imageView);
        stickerImage.setImageResource(0); // Avoid seeing the default image of ImageView
        stickerImage.setOnClickListener(this);
        progressBar = bubbleView.findViewById(R.id.progressBar);
        // The scale is worked out once, in the constructor, from the display width in pixels at
        // that moment, and every later bind reuses it.
        thumbnailScale = AssetThumbnailScale.ANIMATION.getScale(
                bubbleContext.getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        super.bindMessage(message);
        // This test matches the one in getIncomingViewType, so the time label style always agrees
        // with whether the bubble background is kept.
        if ((message.hasForwardInfo() || message.hasReplyInfo())) {
            setTimeBackground(0);
            bindTimeColor(message);
        } else {
            setTimeBackground(R.drawable.msg_image_time_bg);
            bindTimeDrawable(message);
        }
    }

    @Override
    protected void getIncomingViewType(RoomStateMessage message) {
        if (message.hasForwardInfo() || message.hasReplyInfo()) {
            super.getIncomingViewType(message);
        } else {
            // With no forward or reply info, the animation is shown with no bubble background at
            // all.
            messageDisplay.setBackground(null);
        }
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return animationAssetType;
    }

    @Override
    protected ImageView onFailure() {
        return stickerImage;
    }

    @Override
    protected View getDuration() {
        return progressBar;
    }

    @Override
    protected double getSelectedBubbleDrawable() {
        return thumbnailScale;
    }

    /**
     * A tap on the sticker opens the asset by its current id. Any other view's tap goes to the
     * base class handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticker_imageView:
                eventListener.openAsset(AssetUtils.AssetType.Animation, getAssetId());
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
