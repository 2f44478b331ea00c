/*
 * Base for image loaders that wrap another loader and post-process its bitmaps. loadBitmap tries
 * the delegate's cache first, falls back to the delegate's own load, and passes any non-null
 * result to transform.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;

@Deprecated
public abstract class DecoratorImageLoader implements LoadImageTaskManager.ImageLoader {

    private LoadImageTaskManager.ImageLoader delegate;

    public DecoratorImageLoader(LoadImageTaskManager.ImageLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public Bitmap loadBitmap(Uri uri, int width, int height) {
        Bitmap bitmap = delegate.getCachedBitmap(uri, width, height);
        if (bitmap == null) {
            bitmap = delegate.loadBitmap(uri, width, height);
        }

        if (bitmap != null) {
            bitmap = transform(bitmap);
        }

        return bitmap;
    }

    protected abstract Bitmap transform(Bitmap bitmap);

    /**
     * The decorator keeps no cache, so the transform runs again on every load.
     */
    @Override
    public Bitmap getCachedBitmap(Uri uri, int width, int height) {
        return null;
    }
}
