/*
 * Shows a sticker asset message, giving the ChatRoomAssetBubble base class its asset type, sticker
 * image view and progress view. A plain sticker is drawn without a bubble background and with the
 * time on an image-style badge. A forwarded or reply sticker keeps the incoming bubble background.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.welvetra.wispiapp.R;

class ChatRoomStickerBubble extends ChatRoomAssetBubble {

    protected final static int[] layoutIds = {R.layout.chat_room_bubble_asset_right, R.layout.chat_room_bubble_asset_left};

    private static final AssetUtils.AssetType assetType = AssetUtils.AssetType.Sticker;

    private ImageView stickerView;
    private View progressView;

    ChatRoomStickerBubble(View view, Context context) {
        super(view, context);

        stickerView = (ImageView) view.findViewById(R.id.sticker_imageView);
        stickerView.setVisibility(View.INVISIBLE);

        progressView = view.findViewById(R.id.progressBar);

        stickerView.setOnClickListener(this);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        super.bindMessage(message);
        if (message.hasForwardInfo()) {
            // A forwarded sticker sits inside a bubble, so the time badge background is cleared
            // and the text time color is used; otherwise the time gets its own background over the
            // image.
            setTimeBackground(0);
            bindTimeColor(message);
        } else {
            setTimeBackground(R.drawable.msg_image_time_bg);
            bindTimeDrawable(message);
        }
    }

    @Override
    protected void getIncomingViewType(RoomStateMessage message) {
        // Only forwarded or reply stickers get the base incoming background; a plain sticker has
        // none.
        if (message.hasForwardInfo() || message.hasReplyInfo()) {
            super.getIncomingViewType(message);
        } else {
            messageDisplay.setBackground(null);
        }
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return assetType;
    }

    /**
     * onFailure and getDuration hand the base class this layout's sticker image view and progress
     * view.
     */
    @Override
    protected ImageView onFailure() {
        return stickerView;
    }

    @Override
    protected View getDuration() {
        return progressView;
    }

    @Override
    protected double getSelectedBubbleDrawable() {
        return 0;
    }
}
