/*
 * A bubble for animation assets. It supplies the asset base class with its sticker ImageView, its
 * progress view, the Animation asset type and a thumbnail scale derived from the screen width.
 * Reply and forwarded messages keep the regular bubble background and time style. Other messages
 * lose the display background and use the image time style. Tapping the sticker outside selection
 * mode opens the asset.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.view.View;
import android.widget.ImageView;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.welvetra.wispiapp.R;

import java.util.List;

class ChatRoomAnimationBubble extends ChatRoomAssetBubble {

    protected static final int[] layoutIds = {R.layout.chat_room_bubble_asset_right, R.layout.chat_room_bubble_asset_left};
    private static final AssetUtils.AssetType assetType = AssetUtils.AssetType.Animation;
    protected final ImageView stickerImage;

    private View progressView;

    private double thumbnailScale;

    ChatRoomAnimationBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        stickerImage = (ImageView) rootView.findViewById(getLongClickViewId());
        // Clears any image set in the layout before the first bind.
        stickerImage.setImageResource(0);
        // The bubble itself handles clicks on the sticker.
        stickerImage.setOnClickListener(ChatRoomAnimationBubble.this);

        progressView = rootView.findViewById(R.id.progressBar);
        // The scale is computed once per view holder from the display width in pixels.
        thumbnailScale = AssetThumbnailScale.ANIMATION.getScale(activity.getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_video_sticker);
    }

    @Override
    protected void onBind(List<MessageHolder> messages) {
        super.onBind(messages);

        //Partially change the background
        if (replyMessageView != null || forwardPostInfo != null) {
            setBubbleBackground(0);
            applyBubbleTimeStyle();

            return;
        }

        setBubbleBackground(R.drawable.msg_image_time_bg);
        applyImageTimeStyle();
    }

    @Override
    protected void getIncomingBubbleBackground(List<MessageHolder> messages) {
        if (replyMessageView != null || forwardPostInfo != null) {
            super.getIncomingBubbleBackground(messages);

            return;
        }

        // Plain animation messages show no bubble background behind the sticker.
        messageDisplay.setBackground(null);
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return assetType;
    }

    @Override
    protected ImageView hasStoragePermission() {
        return stickerImage;
    }

    @Override
    protected View showAccountDialog() {
        return progressView;
    }

    @Override
    protected double getThumbnailScale() {
        return thumbnailScale;
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.sticker_imageView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // In selection mode, or for any other view, the click goes to the base class.
        if (!callback.isSelectionMode() && view.getId() == getLongClickViewId()) {
            callback.openAsset(AssetUtils.AssetType.Animation, getAssetId());
        } else {
            super.onItemClick(view, position);
        }
    }
}
