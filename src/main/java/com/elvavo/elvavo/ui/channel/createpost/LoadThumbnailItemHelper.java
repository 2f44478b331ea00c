/*
 * Loads a thumbnail from a Uri into an ImageView while a placeholder view is shown, sizing the
 * view's height from the image's aspect ratio and the screen size before the load starts.
 * loadThumbnail resets both views and starts the load through LoadImageTaskManager. The single
 * shared LoadThumbnailListener shows the bitmap and hides the placeholder when the image arrives,
 * or only hides the placeholder on failure.
 */
package com.elvavo.elvavo.ui.channel.createpost;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavo.elvavo.utils.image.LoadImageParams;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.utils.MediaHelper;

public class LoadThumbnailItemHelper {

    private class LoadThumbnailListener extends LoadImageTaskManager.Listener {
        private ImageView imageView;
        private View placeholderView;

        public LoadThumbnailListener(ImageView imageView, View placeholderView) {
            this.imageView = imageView;
            this.placeholderView = placeholderView;
        }

        @Override
        public void onImageLoaded(LoadImageParams params, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            placeholderView.setVisibility(View.GONE);
        }

        @Override
        public void onImageLoadFailed(Exception e, LoadImageParams params) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    private LoadImageTaskManager imageLoader;
    private LoadThumbnailListener listener;
    private ImageView imageView;
    private View placeholderView;

    public LoadThumbnailItemHelper(LoadImageTaskManager imageLoader, ImageView imageView, View placeholderView) {
        this.imageLoader = imageLoader;

        this.listener = new LoadThumbnailListener(imageView, placeholderView);
        this.imageView = imageView;
        this.placeholderView = placeholderView;
    }

    /**
     * Width and height are the source's pixel size. A ratio that fails the positive check, such as
     * 0/0, leaves the layout params unchanged, and the image stays empty until the new bitmap
     * arrives.
     */
    public void loadThumbnail(Uri source, int width, int height) {
        placeholderView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);

        int[] size = computeThumbnailSize((float) width / (float) height);
        if (size != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = size[1];
            imageView.setLayoutParams(layoutParams);
        }

        imageLoader.loadImage(source, width, height, listener);
    }

    /**
     * Bounds are the full screen width and 70% of the screen height; a 1080 by 2400 screen gives
     * 1080 by 1680, and a 1080x1920 image gives a ratio of 0.5625 for MediaHelper.scaleDimensions,
     * whose second value becomes the view height.
     */
    private int[] computeThumbnailSize(float aspectRatio) {
        Resources r = imageView.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = (int) (metrics.heightPixels * 0.7f);

        return (aspectRatio > 0 && width > 0 && height > 0) ?
               MediaHelper.scaleDimensions(width, height, aspectRatio) : null;
    }
}
