/*
 * Base for composers whose post is a single asset chosen from a share panel. onViewCreated binds
 * the views, builds an AssetLoader for the thumbnail and registers with ApplicationClass for
 * connection events until onDestroyView. A matching SendMessage click in handleSharePanelClick
 * stores the asset's fields, marks the layout ready to publish and loads the thumbnail; clearAsset
 * undoes this, and createComposeData packs the current fields into an AssetComposeData.
 * usesContainerControls chooses between the remove button with container and the composer wrapper,
 * and also adds a connection check to every share panel click.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnomex.core.R;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelItemClickEvent;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoConnectListener;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.AssetComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.asset.AssetBubbleDownloadListener;
import com.elvavo.elvavo.utils.image.asset.AssetLoader;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;

public abstract class ChannelAssetPostComposer<CallbackType> extends ChannelPostComposer<ChannelComposeData, CallbackType>
                                implements View.OnClickListener, ApplicationClass$IElvavoConnectListener {
    private static final String TAG = ChannelAssetPostComposer.class.getSimpleName();

    private static class DownloadThumbnailListener extends AssetBubbleDownloadListener {
        public DownloadThumbnailListener(String assetPath) {
            super(assetPath);
        }
    }

    /**
     * Gives the AssetLoader a new DownloadThumbnailListener for each asset path it downloads.
     */
    private static class DownloadThumbnailAdapter implements AssetLoader.Adapter {
        @Override
        public AssetBubbleDownloadListener createListener(String assetPath) {
            return newDownloadListener(assetPath);
        }

        public DownloadThumbnailListener newDownloadListener(String assetPath) {
            return new DownloadThumbnailListener(assetPath);
        }
    }

    private ImageView imageView;
    private ImageView removeButton;
    private ProgressBar progressBar;
    private View composerWrapper;
    private View container;
    private TextView noNetworkText;

    private AssetLoader<DownloadThumbnailListener> assetLoader;

    private SharePanelType sharePanelType;
    private String assetText;
    /**
     * Null or empty means no asset is chosen; isComposerHidden relies on this, and the layout then
     * handles a type switch without asking its callback.
     */
    protected String assetPath;
    private int assetIndex;
    private SharePanelActionType actionType;
    /**
     * Checked only in onViewCreated: when true there, the remove button gets no click listener.
     */
    protected boolean readOnly = false;

    @Override
    public ChannelComposeData createComposeData() {
        return buildAssetComposeData();
    }

    protected ImageView getImageView() {
        return imageView;
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    protected boolean usesContainerControls() { return false; }

    protected void onAssetSelected() {
    }

    protected void onAssetCleared() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) findViewOf(view, R.id.image);
        // Starts with no image until an asset is picked.
        imageView.setImageResource(0);
        removeButton = (ImageView) findViewOf(view, com.welvetra.wispiapp.R.id.btn_remove);
        progressBar = (ProgressBar) findViewOf(view, com.welvetra.wispiapp.R.id.progressBar);
        composerWrapper = findViewOf(view, com.welvetra.wispiapp.R.id.composer_wrapper);
        noNetworkText = (TextView) findViewOf(view, com.welvetra.wispiapp.R.id.no_network_tv);
        container = findViewOf(view, R.id.container);
        // The subclass's AssetThumbnailScale derives the thumbnail scale from the screen width in
        // pixels.
        assetLoader = new AssetLoader<>(getImageView(), getProgressBar(),
                getThumbnailScale().getScale(getResources().getDisplayMetrics().widthPixels),
                getAssetType(), new DownloadThumbnailAdapter());
        if (!readOnly) {
            removeButton.setOnClickListener(this);
        }
        // Paired with the removal in onDestroyView, so this composer stops receiving connection
        // events once its view is gone.
        ApplicationClass.getInstance().addConnectListener(this);
    }

    @Override
    public void onServiceCreated() {
    }

    @Override
    public void onServiceConnected(IElvavoConnect connect) {
        // The view change is posted to the UI thread, and skipped when no activity is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noNetworkText.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Also called when a share panel click finds no connection.
     */
    public void onNetworkUnavailable() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearAsset();
                    noNetworkText.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.GONE);
                    container.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApplicationClass.getInstance().removeConnectListener(this);
    }

    @Override
    protected boolean handleSharePanelClick(SharePanelItemClickEvent e) {
        // The parent handles the event first; its result decides whether the SendMessage case
        // below runs.
        boolean isConsumed = super.handleSharePanelClick(e);
        if (usesContainerControls()) {
            IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
            // With container controls, a missing or disconnected service consumes every event
            // before its type is checked and resets the composer to the no-network state; a live
            // connection hides the no-network text.
            if (elvavoConnect == null || !elvavoConnect.isConnected()) {
                onNetworkUnavailable();
                return true;
            } else {
                onServiceConnected(elvavoConnect);
            }
        }
        if (!isConsumed) {
            switch (e.actionType) {
                case SendMessage:
                    // Only events for this composer's own panel type are accepted; others leave
                    // isConsumed false.
                    if (e.panelType == getSharePanelType()) {
                        sharePanelType = e.panelType;
                        assetText = e.text;
                        assetPath = e.path;
                        assetIndex = e.index;
                        actionType = e.actionType;

                        isConsumed = true;
                        // Readiness is set as soon as the asset is chosen, before its thumbnail
                        // has loaded.
                        createPostLayout.setReadyToPublish(true);

                        if (usesContainerControls()) {
                            removeButton.setVisibility(View.VISIBLE);
                            container.setVisibility(View.VISIBLE);
                        } else {
                            composerWrapper.setVisibility(View.VISIBLE);
                        }
                        imageView.setImageResource(0);
                        assetLoader.loadAsset(e.path, DownloadThumbnailListener.class);
                        onAssetSelected();
                    }
                    break;
            }
        }

        return isConsumed;
    }

    @Override
    public boolean isComposerHidden() {
        return TextUtils.isEmpty(assetPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.welvetra.wispiapp.R.id.btn_remove:
                clearAsset();
                break;
        }
    }

    /**
     * Resets every field to empty, with -1 as the index for none, so compose data built afterwards
     * carries no asset, and tells the layout that publishing is off.
     */
    protected void clearAsset() {
        sharePanelType = null;
        assetText = null;
        assetPath = null;
        assetIndex = -1;
        actionType = null;
        createPostLayout.setReadyToPublish(false);
        imageView.setImageResource(0);

        if (usesContainerControls()) {
            removeButton.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        } else {
            composerWrapper.setVisibility(View.GONE);
        }

        onAssetCleared();
    }

    public AssetComposeData buildAssetComposeData() {
        // Takes the channel id from getChannelId and the rest from the last accepted share panel
        // event.
        return new AssetComposeData(getChannelId(), sharePanelType, assetText, assetPath, assetIndex, actionType);
    }

    protected abstract AssetThumbnailScale getThumbnailScale();
    protected abstract AssetUtils.AssetType getAssetType();
    protected abstract SharePanelType getSharePanelType();
}
