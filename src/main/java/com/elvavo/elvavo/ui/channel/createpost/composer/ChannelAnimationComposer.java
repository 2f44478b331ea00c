/*
 * Asset composer for animations: it shows the chosen animation in the sticker layout and reports
 * its path to its Callback when the image is tapped. ChannelAssetPostComposer picks, loads and
 * clears the asset, using the scale, asset type and share panel type this class supplies.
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

public class ChannelAnimationComposer extends ChannelAssetPostComposer<ChannelAnimationComposer.Callback> {
    public interface Callback {
        void onAnimationSelected(String animationPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_compose_view_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().onAnimationSelected(assetPath);
            }
        });
    }

    @Override
    protected AssetThumbnailScale getThumbnailScale() {
        return AssetThumbnailScale.ANIMATION;
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return AssetUtils.AssetType.Animation;
    }

    @Override
    protected SharePanelType getSharePanelType() {
        return SharePanelType.animation;
    }

    @Override
    protected boolean usesContainerControls() { return true; }
}
