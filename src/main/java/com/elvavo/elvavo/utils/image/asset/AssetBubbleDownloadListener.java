/*
 * Shows a downloaded asset's preview in an image view once its download finishes, then hides a
 * placeholder view. A caller first calls bind with the views and a scale. bind tags the image view
 * with the bind tag, and transferFinished acts only when the finished asset's id still equals that
 * tag. The views are held through weak references, so this listener does not keep them from being
 * garbage collected. Start and progress do nothing, and failure only logs.
 */
package com.elvavo.elvavo.utils.image.asset;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.asset.Asset;
import com.elvavo.elvavo.utils.asset.IAssetDownloadListener;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.utils.ImageHelper;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;

public class AssetBubbleDownloadListener implements IAssetDownloadListener<Asset> {
    private static final String TAG = "AssetBubbleDownloadListener";

    /**
     * Written as the image view's tag in bind; transferFinished compares the finished asset id
     * against that tag to tell whether the view still belongs to this asset.
     */
    private final String bindTag;

    private WeakReference<ImageView> imageViewRef = null;
    private WeakReference<View> placeholderViewRef = null;
    /**
     * Scale passed to displayScaled; it is set only when bind receives a different view.
     */
    private double scale = 0.0;

    public AssetBubbleDownloadListener(String bindTag) {
        this.bindTag = bindTag;
    }

    @Override
    public void transferStarted(String assetId, long size) {
    }

    @Override
    public void transferProgress(long percentage) {
    }

    @Override
    public void transferFinished(Asset asset) {
        final String assetId = asset.getAssetId();
        ImageView imageView = imageViewRef.get();
        // If the view was collected or has been retagged for another asset since bind, nothing is
        // shown, so a reused view does not get a stale image.
        if (imageView != null && assetId.equals(imageView.getTag())) {
            // Clearing the tag means a repeat finish call for the same asset no longer matches.
            imageView.setTag(null);
            imageView.setVisibility(View.VISIBLE);

            String previewPath = asset.getPreviewPath();
            if (!TextUtils.isEmpty(previewPath)) {
                File assetPreviewFile = new File(previewPath);

                String previewUrl = FileUtil.toFileUrl(assetPreviewFile);
                // A missing or invalid preview leaves the view visible but unloaded; the
                // placeholder is still hidden below.
                if (ImageHelper.isValidImage(assetPreviewFile)) {
                    ImageHolder holder = new ImageHolder();
                    holder.iconResId = 0;
                    holder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;

                    ImageDownloader.getInstance().displayScaled(imageView, holder, previewUrl, new SimpleBitmapDisplayer(), imageView, scale);
                }
            }

            View vPlaceHolder = placeholderViewRef.get();
            if (vPlaceHolder != null) {
                vPlaceHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void transferFailed(int errorCode, String errorMessage) {
        Log.error(TAG, "Failure to download the asset:" + errorMessage + " error code:" + String.valueOf(errorCode));
    }

    /**
     * Remember the views so we can set the image to view and hide the placeholder later
     */
    public synchronized void bind(ImageView imageView, View placeholderView, double scale) {
        if (imageView == null || placeholderView == null) {
            Log.error(TAG, "No null bind is allowed!");
            return;
        }

        //We will use this variable to compare with AssetId later
        //Do NOT call setTag() with other content. This will make imageView.setTag(null) fails to compare
        imageView.setTag(bindTag);

        // Rebinding the same view only refreshes its tag; the placeholder and scale from the
        // earlier bind are kept.
        if (imageViewRef == null || imageViewRef.get() != imageView) {
            imageViewRef = new WeakReference<>(imageView);
            placeholderViewRef = new WeakReference<>(placeholderView);
            this.scale = scale;
        } else {
            Log.verbose(TAG, "binding same view");
        }
    }
}
