/*
 * Base bubble for messages that show a downloadable asset. On each bind it reads the asset id from
 * the message's resource info. If a download listener already exists for that type and id, the
 * holder's views are reattached to it. Otherwise a new listener is created and AssetUtils is asked
 * to load the asset. When there is no asset id, a listener is reused, or loadAsset returns false,
 * the progress view is shown and the image is hidden. Subclasses supply the views, asset type and
 * scale through abstract methods, and the background is applied last.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.view.View;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.asset.AssetBubbleDownloadListener;
import com.welvetra.wispiapp.R;

import java.util.List;

abstract class ChatRoomAssetBubble extends ChatRoomBubble {
    private static final String logTag = ChatRoomAssetBubble.class.getSimpleName();

    protected View messageDisplay;

    private String assetId = null;
    protected View assetView;

    protected ChatRoomAssetBubble(View itemView, MainActivity activity) {
        super(itemView, activity);
        assetView = rootView.findViewById(getLongClickViewId());
        messageDisplay = rootView.findViewById(R.id.msg_display);
    }

    @Override
    protected void onBind(List<MessageHolder> messages) {
        // Reset on each bind because view holders are reused; otherwise a message without resource
        // info would keep the earlier message's id.
        assetId = null;
        if (messageView.getResourceInfo() != null) {
            assetId = messageView.getResourceInfo().resourceId;
        }

        // Starts true, so a message without an asset id gets the progress placeholder.
        boolean needToDownload = true;

        ImageView view = hasStoragePermission();
        View progressView = showAccountDialog();
        AssetUtils.AssetType assetType = getAssetType();
        double thumbnailScale = getThumbnailScale();
        if (assetId != null) {
            AssetBubbleDownloadListener lastDownloadListener;

            // Finding an existing listener for this type and id lets a recycled holder take over a
            // running download instead of starting another.
            lastDownloadListener = AssetUtils.getDownloadListener(assetType, assetId, AssetBubbleDownloadListener.class);

            if (lastDownloadListener == null) {
                AssetBubbleDownloadListener downloadListener = new AssetBubbleDownloadListener(assetId);
                downloadListener.bindViews(view, progressView, thumbnailScale);

                // A true result from loadAsset means the asset was handled at once, so the
                // placeholder below is skipped.
                needToDownload = !AssetUtils.loadAsset(assetType, assetId, downloadListener);
            } else {
                //Replace to new views
                Log.verbose(logTag, "Found a reusable listener. - " + getAssetId());
                // needToDownload stays true here, so the placeholder is shown until the reused
                // listener updates these views.
                lastDownloadListener.bindViews(view, progressView, thumbnailScale);
            }
        }

        if (needToDownload) {
            Log.verbose(logTag, "Start download the asset:" + assetId);
            progressView.setVisibility(View.VISIBLE);
            // Clears any image left from the holder's previous message.
            view.setImageResource(0);
            view.setVisibility(View.GONE);
        }

        getIncomingBubbleBackground(messages);
    }

    protected void getIncomingBubbleBackground(List<MessageHolder> messages) {
        // The resource is chosen by getBackgroundRes from the full message list.
        messageDisplay.setBackgroundResource(getBackgroundRes(messages));
    }

    protected String getAssetId() {
        return assetId;
    }

    protected abstract ImageView hasStoragePermission();

    protected abstract View showAccountDialog();

    protected abstract AssetUtils.AssetType getAssetType();

    protected abstract double getThumbnailScale();
}
