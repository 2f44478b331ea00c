/*
 * Composes sticker posts. It inflates the sticker compose layout and supplies the sticker
 * thumbnail scale, asset type and share panel type, while ChannelAssetPostComposer runs the shared
 * flow for selecting and posting an asset.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.welvetra.wispiapp.R;

public class ChannelStickerComposer extends ChannelAssetPostComposer<Object> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.channel_compose_view_sticker, container, false);
    }

    @Override
    protected AssetThumbnailScale getThumbnailScale() {
        return AssetThumbnailScale.STICKER;
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return AssetUtils.AssetType.Sticker;
    }

    @Override
    protected SharePanelType getSharePanelType() {
        return SharePanelType.sticker;
    }

}
