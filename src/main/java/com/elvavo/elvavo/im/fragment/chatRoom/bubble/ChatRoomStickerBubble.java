/*
 * Shows a sticker message as an asset bubble, handing the base class the sticker image view and
 * the progress view. A plain sticker is drawn without a bubble background and uses the status
 * style. A reply or forwarded sticker keeps the regular bubble and the default style.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.view.View;
import android.widget.ImageView;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.welvetra.wispiapp.R;

import java.util.List;

class ChatRoomStickerBubble extends ChatRoomAssetBubble {

    protected static final int layoutIds[] = {R.layout.chat_room_bubble_asset_right, R.layout.chat_room_bubble_asset_left};
    private static final AssetUtils.AssetType assetType = AssetUtils.AssetType.Sticker;
    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so itemView is available here and stickerView is ready when the constructor uses it.
     */
    private ImageView stickerView = (ImageView) itemView.findViewById(getLongClickViewId());
    private View progressView;

    ChatRoomStickerBubble(android.view.View view, MainActivity activity) {
        super(view, activity);
        stickerView.setVisibility(android.view.View.INVISIBLE);
        progressView = itemView.findViewById(R.id.progressBar);
        stickerView.setOnClickListener(this);
    }

    @Override
    protected void onBind(final List<MessageHolder> holders) {
        super.onBind(holders);
        if (replyMessageView == null && forwardPostInfo == null) {
            setBubbleBackground(R.drawable.msg_image_time_bg);
            applyStatusStyle();
        } else {
            setBubbleBackground(0);
            applyDefaultStyle();
        }
    }

    @Override
    protected void getIncomingBubbleBackground(List<MessageHolder> holders) {
        if (replyMessageView == null && forwardPostInfo == null) {
            // Without a reply or forward, the incoming background is cleared, matching the
            // background-less style set in onBind.
            messageDisplay.setBackground(null);
        } else
            super.getIncomingBubbleBackground(holders);
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_sticker);
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return assetType;
    }

    /**
     * Supplies the sticker image view through this base-class method name.
     */
    @Override
    protected ImageView hasStoragePermission() {
        return stickerView;
    }

    @Override
    protected android.view.View showAccountDialog() {
        // Supplies the progress view through this base-class method name.
        return progressView;
    }

    @Override
    protected double getThumbnailScale() {
        return 0;
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.sticker_imageView;
    }
}
