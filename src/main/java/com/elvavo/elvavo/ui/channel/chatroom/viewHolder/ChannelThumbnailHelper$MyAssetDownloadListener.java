package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.net.Uri;
import android.text.TextUtils;

import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.asset.Asset;
import com.elvavo.elvavo.utils.asset.IAssetDownloadListener;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;

/**
 * Sizes and shows a downloaded asset, but only while the helper is still bound to the same post.
 */
class ChannelThumbnailHelper$MyAssetDownloadListener implements IAssetDownloadListener<Asset> {

    String postKey;
    double scale;

    final ChannelThumbnailHelper helper;

    ChannelThumbnailHelper$MyAssetDownloadListener(ChannelThumbnailHelper helper, String postKey, double scale) {
        this.postKey = postKey;
        this.scale = scale;
        this.helper = helper;
    }

    @Override
    public void transferFinished(Asset asset) {
        String filePath = asset.getPreviewPath();
        final int[] dimensions = asset.getWidth() > 0 && asset.getHeight() > 0 ?
                new int[]{asset.getWidth(), asset.getHeight()} : null;

        // Assets without a positive width and height are never shown.
        if (dimensions != null) {
            final File file = new File(filePath);
            final Uri uri = FileUtil.getFileUri(helper.context, file);
            if (scale > 0) {
                // Compound assignment truncates, so 120x100 at scale 1.5 becomes 180x150.
                dimensions[0] *= scale;
                dimensions[1] *= scale;
            }

            // Layout and display run on the main thread. The post key check drops results for a
            // view rebound to another post.
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    String currentPostKey = helper.postData != null ? helper.postData.getPostKey() : null;
                    if (!TextUtils.isEmpty(currentPostKey) && currentPostKey.equals(postKey)) {
                        // Dimensions are applied only with a positive scale; otherwise the size
                        // from bindSize stays.
                        if (scale > 0) helper.applyDimensions(dimensions, false, false);
                        helper.displayUri(uri);
                    }
                }
            });
        }
    }

    @Override
    public void transferFailed(int i, String s) {
    }

    @Override
    public void transferStarted(String s, long l) {
    }

    @Override
    public void transferProgress(long l) {
    }
}
