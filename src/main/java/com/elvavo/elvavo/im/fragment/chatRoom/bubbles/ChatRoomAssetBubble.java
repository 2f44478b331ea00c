/*
 * Base for chat bubbles that show a downloadable embedded resource. bindMessage takes the resource
 * id from the message and asks the subclass for an image view, a progress view, an asset type and
 * a scale. It then binds these to a download listener, either one already registered for that
 * asset or a new one. Unless loadAsset reports success, the bubble shows its progress view and
 * hides the image. Last, the background hook runs, and subclasses may override it.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.asset.AssetBubbleDownloadListener;
import com.welvetra.wispiapp.R;

abstract class ChatRoomAssetBubble extends ChatRoomBubble {
    private static final String logTag = ChatRoomAssetBubble.class.getSimpleName();
    protected View messageDisplay;
    private String assetId = null;

    protected ChatRoomAssetBubble(View v, Context context) {
        super(v, context);
        messageDisplay = v.findViewById(R.id.msg_display);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        // Cleared on every bind so a reused bubble never keeps the id of an earlier message.
        assetId = null;
        if (message.hasMediaContent()) {
            // The cast assumes the media data is an EmbeddedResource; any other type throws
            // ClassCastException.
            assetId = ((EmbeddedResource) message.getMediaInfo().mediaData).resourceId;
        }

        final ImageView stickyImage = onFailure();
        final View progressBar = getDuration();
        final AssetUtils.AssetType assetType = getAssetType();
        final double bubbleBackground = getSelectedBubbleDrawable();
        boolean startDownload = true;
        if (assetId != null) {
            // Reuse a listener already attached to this asset's download, if any
            AssetBubbleDownloadListener downloadListener =
                    AssetUtils.getDownloadListener(assetType, assetId, AssetBubbleDownloadListener.class);
            if (downloadListener == null) {
                downloadListener = new AssetBubbleDownloadListener(assetId);
                downloadListener.bind(stickyImage, progressBar, bubbleBackground);
                // The placeholder state below is skipped only when loadAsset returns true for a
                // new listener.
                startDownload = !AssetUtils.loadAsset(assetType, assetId, downloadListener);
            } else {
                Log.verbose(logTag, "Found a reusable listener. - " + getAssetId());
                downloadListener.bind(stickyImage, progressBar, bubbleBackground);
            }
        }

        // Also true when the message has no asset id or when an existing listener was reused.
        if (startDownload) {
            Log.verbose(logTag, "Start download the asset:" + assetId);
            progressBar.setVisibility(View.VISIBLE);
            // Clears any image left from an earlier binding before the view is hidden.
            stickyImage.setImageResource(0);
            stickyImage.setVisibility(View.GONE);
        }

        getIncomingViewType(message);
    }

    protected void getIncomingViewType(RoomStateMessage message) {
        messageDisplay.setBackgroundResource(getBubbleBackground());
    }

    protected String getAssetId() {
        return assetId;
    }

    protected abstract AssetUtils.AssetType getAssetType();

    /**
     * Returns the image view that the download listener fills.
     */
    protected abstract ImageView onFailure();

    protected abstract View getDuration();

    /**
     * Returns the scale value that is passed to the download listener's bind.
     */
    protected abstract double getSelectedBubbleDrawable();
}
