/*
 * Base row for downloadable assets, such as animations, shown in an image view with a progress
 * bar. The constructor wires a ChannelThumbnailHelper whose success callback hides the progress
 * bar. On bind it looks up a download listener already registered for the asset type and resource
 * id, reuses it or creates and starts a new one, and binds it to this row's views. Subclasses
 * supply the asset type through getAssetType.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.AssetItemCallback;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseThumbnailCallback;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.elvavo.elvavo.utils.image.LoadImageParams;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.asset.AssetBubbleDownloadListener;
import com.welvetra.wispiapp.R;

public abstract class AssetItemViewHolder<Callback extends AssetItemCallback>
        extends BasicItemViewHolder<Callback>
        implements View.OnClickListener {

    private ImageView imageView;
    ProgressBar progressBar;
    private ChannelThumbnailHelper thumbnailHelper;

    public AssetItemViewHolder(LoadImageTaskManager taskManager, Callback callback, View itemView) {
        super(callback, itemView);
        this.imageView = findView(R.id.image);
        this.progressBar = findView(R.id.progressBar);

        // The Callback type must also implement BaseThumbnailCallback, or this cast fails when the
        // row is built.
        this.thumbnailHelper = new ChannelThumbnailHelper(null,
                                                          taskManager,
                                                          imageView,
                                                          this,
                                                          (BaseThumbnailCallback) getCallback());
        // Only success has an effect, hiding the progress bar; load failures and size changes
        // leave the views as they are.
        this.thumbnailHelper.setCallback(new ChannelThumbnailHelper.Callback() {
            @Override
            public void onLoadFailed(LoadImageParams loadImageParams) {

            }

            @Override
            public void onLoadSuccess(LoadImageParams loadImageParams, Bitmap loadedImage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSizeChanged(int imageWidth, int imageHeight) {

            }
        });
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        AssetType assetType = this.getAssetType();

        EmbeddedResource resource = getPostData().getEmbeddedResource();
        // Both the resource and its id must be present; otherwise only an error is logged and the
        // recycled views keep whatever they showed before.
        if (resource != null && resource.getResourceId() != null) {
            String resourceId = getPostData().getEmbeddedResource().getResourceId();

            boolean downloadActive = false;
            // Looking up an existing listener first lets a recycled or rebound row reattach to a
            // download already running for the same resource instead of starting another.
            AssetBubbleDownloadListener downloadListener = AssetUtils.getDownloadListener(assetType, resourceId, AssetBubbleDownloadListener.class);

            //Set the default scale value
            double scale = ChannelThumbnailHelper.getAssetScale(imageView.getContext(), AssetType.Sticker);
            if (downloadListener == null) {
                downloadListener = new AssetBubbleDownloadListener(resourceId);
                downloadListener.bind(imageView, progressBar, scale);
                // downloadActive becomes true only when loadAsset reports so on this path; a
                // reused listener leaves it false.
                downloadActive = AssetUtils.loadAsset(assetType, resourceId, downloadListener);
            } else {
                Log.verbose(LOG_TAG, "Found a reusable listener. - " + resourceId);
                downloadListener.bind(imageView, progressBar, scale);
            }

            // The progress bar is shown whenever downloadActive is false, including for a reused
            // listener; the thumbnail success callback hides it again.
            if (!downloadActive) {
                Log.verbose(LOG_TAG, "Start download the asset:" + resourceId);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            Log.error("Cannot display asset item yet. getData().getEmbeddedResource() == null");
        }
    }

    /**
     * Chooses which kind of asset onBind looks up and loads.
     */
    protected abstract AssetType getAssetType();
}
