/*
 * Makes the thumbnail of one video file off the main thread. It looks first in the ImageLoader
 * memory cache under the file URI plus "_", and otherwise creates the thumbnail with
 * ThumbnailUtils and caches it. On the main thread the result is kept only through a weak
 * reference and passed to the current listener. MultiMediaEditAdapter pages use hasBitmap,
 * getBitmap, setListener and clearBitmap to reuse a finished result, wait on a running task or
 * start again.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elvavo.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads the thumbnail of a video file and hands it to the listener.
 */
public class ProcessVideoFile extends AsyncTask<Void, Void, Bitmap> {

    private String path;
    private OnDisplayListener listener;
    /**
     * Null until the task finishes, and set afterwards even for a null result, so hasBitmap means
     * finished, not that a bitmap is available.
     */
    private WeakReference<Bitmap> bitmapRef;

    public ProcessVideoFile(final String path, final OnDisplayListener listener) {
        super();
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return loadThumbnail(voids);
    }

    protected Bitmap loadThumbnail(Void... voids) {
        if (isCancelled()) {
            return null;
        }
        Bitmap bitmap = null;
        Log.debug(getClass().getSimpleName(), Thread.getAllStackTraces().keySet().size() + "");

        try {
            bitmap = ImageLoader.getInstance().getMemoryCache().get(Uri.fromFile(new File(path)).toString() + "_");
        } catch (Exception e) {
            Log.error(ProcessVideoFile.class.getSimpleName(), "" + e);
        }

        if (bitmap == null) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    ImageLoader.getInstance().getMemoryCache().put(Uri.fromFile(new File(path)).toString() + "_", bitmap);
                }
            } catch (Exception e) {
                Log.warn(getClass().getSimpleName(), "Exception when rotating thumbnail for gallery", e);
            } catch (OutOfMemoryError error) {
                // Catching out-of-memory lets the task finish with null, which the adapter's
                // listener shows as a placeholder.
                Log.error(ProcessVideoFile.class.getSimpleName(), "" + error);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        displayThumbnail(bitmap);
    }

    protected void displayThumbnail(final Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Stored before the listener runs, so a listener that queries this task already sees it
        // finished.
        bitmapRef = new WeakReference<Bitmap>(bitmap);
        if (null != listener) {
            listener.onBitmapReady(bitmap);
        }
    }

    public void setListener(final OnDisplayListener listener) {
        this.listener = listener;
    }

    public boolean hasBitmap() {
        return bitmapRef != null;
    }

    /**
     * Call only after hasBitmap is true, because before that bitmapRef is null. Returns null once
     * the bitmap was collected or cleared.
     */
    public Bitmap getBitmap() {
        return bitmapRef.get();
    }

    public void clearBitmap() {
        // Drops only this task's reference: the bitmap stays in the memory cache, is not recycled,
        // and hasBitmap stays true.
        if (bitmapRef != null && bitmapRef.get() != null) {
            bitmapRef = new WeakReference<Bitmap>(null);
        }
    }

    /**
     * Equal by path, as in ProcessEditFile; a null path equals nothing.
     */
    @Override
    public int hashCode() {
        return (this.path != null) ? this.path.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean ret = false;

        if (obj != null && (obj instanceof ProcessVideoFile)) {
            ProcessVideoFile task = (ProcessVideoFile) obj;
            ret = (path != null && task.path != null && path.equals(task.path));
        }

        return ret;
    }

    public interface OnDisplayListener {
            void onBitmapReady(Bitmap result);
        }
}
