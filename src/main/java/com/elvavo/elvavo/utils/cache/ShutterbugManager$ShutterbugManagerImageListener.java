package com.elvavo.elvavo.utils.cache;

import android.graphics.Bitmap;

/**
 * Required implementation to be notified after image is downloaded.
 */
public interface ShutterbugManager$ShutterbugManagerImageListener {
    void onImageDownloaded(ShutterbugManager shutterbug, Bitmap bmp, String url);

    /**
     * Also called when a download completes but yields no bitmap.
     */
    void onImageFailed(ShutterbugManager shutterbug, String url);
}
