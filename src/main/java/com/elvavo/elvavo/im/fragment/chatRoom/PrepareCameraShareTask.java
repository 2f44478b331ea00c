/*
 * Turns a captured or picked image into what a chat share needs, on an AsyncTask: a prepared
 * bitmap, an optional resized cache file and a thumbnail. onPreExecute tells the listener the work
 * has started. doInBackground runs prepareImage off the UI thread, and onPostExecute hands its
 * boolean to dispatchResult, which calls the success or failure callback. The bitmap is read from
 * sourceFile first and from the intent only when that yields nothing. Each later step runs only
 * while every earlier one succeeded. Once context is set, releasing the loaded bitmap and deleting
 * storedImage happen whatever the outcome.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.utils.ChatRoomUtil;

import java.io.File;

public class PrepareCameraShareTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = PrepareCameraShareTask.class.getSimpleName();
    private Context context;
    private File sourceFile;
    private Intent intent;
    private boolean keepOriginalSize;

    private EventListener listener;
    private Bitmap loadedBitmap;
    private File cacheFile;
    private Bitmap thumbnailBitmap;

    private File storedImage;

    /**
     * Called on the UI thread: onPrepareStart from onPreExecute, then one of the other two from
     * dispatchResult when a listener is set.
     */
    public interface EventListener {
        void onPrepareStart(Context context);
        void onPrepareSuccess(Context context, File cacheFile, Bitmap thumbnailBitmap, boolean keepOriginalSize);
        void onPrepareFailed(Context context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onPrepareStart(context);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return prepareImage(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        dispatchResult(success);
    }

    /**
     * Returns false as soon as loading, cache creation or thumbnail creation fails, and a failed
     * step skips the later ones. With keepOriginalSize set, no cache file is written, so cacheFile
     * is not assigned here and the success callback receives it unset.
     */
    protected Boolean prepareImage(Void... params) {
        boolean success = true;

        if (this.context != null) {
            // Load stored image
            if (sourceFile != null) {
                // The file source wins; the intent is consulted only when there is no file or it
                // could not be decoded.
                loadedBitmap = ChatRoomUtil.loadBitmapFromFile(sourceFile);
            }

            if (loadedBitmap == null && intent != null) {
                loadedBitmap = ChatRoomUtil.loadBitmapFromIntent(this.context, this.intent);
            }

            if (loadedBitmap == null) {
                Log.e(TAG, "Cannot Load Stored Image");
                success = false;
            } else {
                Log.info(TAG, "loadedBitmap:" + loadedBitmap.getWidth() + " " + loadedBitmap.getHeight());
            }

            if (success && context != null) {
                ChatRoomUtil.prepareBitmap(loadedBitmap);
            }

            // Create cache file
            if (success && !keepOriginalSize) {
                try {
                    // Runs before the thumbnail and before the recycle below, because both read
                    // loadedBitmap. An exception here only fails the task and is logged at debug
                    // level.
                    cacheFile = ElvavoConnectImpl.getInstance().getCacheManager().createCacheFile(loadedBitmap, 900);
                } catch (Exception exception) {
                    Log.d(TAG, "Error on Create cache file", exception);
                    success = false;
                }
            }

            // Create thumbnail
            if (success) {
                thumbnailBitmap = ChatRoomUtil.createThumbnail(loadedBitmap, keepOriginalSize, true);
                if (thumbnailBitmap == null) {
                    Log.e(TAG, "Error on Create Thumbnail");
                    success = false;
                } else {
                    Log.info(TAG,
                            "loadedBitmapThumbnail:" + thumbnailBitmap.getWidth() + " " + thumbnailBitmap.getHeight());
                }
            }

            // Dispose the loaded bitmap
            if (loadedBitmap != null) {
                if (!loadedBitmap.isRecycled()) {
                    try {
                        loadedBitmap.recycle();
                    }catch (Exception ex){
                        Log.d(TAG,"",ex);
                    }
                }
                loadedBitmap = null;
            }

            // Delete the unused image file
            if (storedImage != null && storedImage.exists() && storedImage.isFile()) {
                Log.e(TAG, "Delete the unused image - " + storedImage.getPath());
                if (!storedImage.delete()) {
                    Log.e(TAG, "storedImage cannot be deleted!");
                }

                if (this.context != null) {
                    try {
                        ContentResolver resolver = this.context.getContentResolver();
                        resolver.delete(Uri.fromFile(storedImage), null, null);
                    } catch (IllegalArgumentException e) {
                        // fail to delete from resolver
                        Log.e(TAG, "No delete in content provider becasue can't find the path");
                    }
                }
            }
        }
        return success;
    }

    /**
     * Unboxes success, so it expects the non-null result prepareImage returns. Without a listener
     * the result is dropped.
     */
    protected void dispatchResult(Boolean success) {
        super.onPostExecute(success);

        if (listener != null) {
            if (success) {
                listener.onPrepareSuccess(this.context, cacheFile, thumbnailBitmap, keepOriginalSize);
            } else {
                listener.onPrepareFailed(this.context);
            }
        }
    }
}
