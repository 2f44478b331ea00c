package com.elvavo.elvavo.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.elvavo.elvavo.utils.asynctask.AsyncTaskManager;
import com.elvavo.elvavo.utils.asynctask.ManagedAsyncTask;

/**
 * Loads bitmaps off the main thread with one ImageLoader and tells listeners on the main thread.
 * Loads of the same URI and size are shared; cached bitmaps are answered at once.
 */
public class LoadImageTaskManager {

    /**
     * Decodes a bitmap for a URI at a size (runs on a worker thread), and answers from its cache.
     */
    public interface ImageLoader {
        Bitmap loadBitmap(Uri uri, int width, int height);

        Bitmap getCachedBitmap(Uri uri, int width, int height);
    }

    /**
     * Result of one load. onLoadStarted is told before a load that is not answered from the cache.
     */
    public static abstract class Listener extends ManagedAsyncTask.Listener<LoadImageParams, Bitmap> {
        public void onLoadStarted(LoadImageParams params) {
        }

        public void onImageLoaded(LoadImageParams params, Bitmap bitmap) {
        }

        public void onImageLoadFailed(Exception e, LoadImageParams params) {
        }

        @Override
        public void onSuccess(LoadImageParams params, Bitmap bitmap) {
            onImageLoaded(params, bitmap);
        }

        @Override
        public void onError(Exception e, LoadImageParams params) {
            onImageLoadFailed(e, params);
        }
    }

    private final ImageLoader imageLoader;
    private final AsyncTaskManager<LoadImageParams, Bitmap> taskManager;

    public LoadImageTaskManager(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.taskManager = new AsyncTaskManager<>(new ManagedAsyncTask.Loader<LoadImageParams, Bitmap>() {
            @Override
            public Bitmap load(LoadImageParams params) {
                return imageLoader.loadBitmap(params.uri, params.width, params.height);
            }

            @Override
            public Bitmap getCached(LoadImageParams params) {
                return imageLoader.getCachedBitmap(params.uri, params.width, params.height);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void loadImage(Uri uri, int width, int height, Listener listener) {
        LoadImageParams params = new LoadImageParams(uri, width, height);
        if (uri != null && imageLoader.getCachedBitmap(uri, width, height) == null) {
            listener.onLoadStarted(params);
        }
        taskManager.load(uri != null ? params : null, listener);
    }

    /** Drops every load still running; their listeners hear nothing. */
    public void cancelAll() {
        taskManager.cancelAll();
    }
}
