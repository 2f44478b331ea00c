/*
 * Caches drawables by URL in two layers: a concurrent map of weak references in memory, and PNG
 * files in the Cache directory. Both public methods first derive a cache name from the URL with
 * getCacheFileName. Saving writes the file and records the drawable in memory. Loading checks
 * memory first and otherwise decodes the file, putting the result back into memory. Both methods
 * are synchronized, so a save and a load of the same name do not interleave.
 */
package com.elvavo.elvavo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.elvavo.utils.FileUtil.FileType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.jivesoftware.smack.util.Base64;

final class ImageCacheHelper implements ElvavoJsonMessage.ElvavoJsonImageCacheHelper {

    private final FileType cacheType = FileType.Cache;

    /**
     * Weak values let the garbage collector reclaim drawables, and getImage then reloads from
     * disk.
     */
    private final Map<String, WeakReference<Drawable>> memoryCache = Maps.newConcurrentMap();

    /**
     * A URL without '/' is used as the file name if that file exists or can be created, which
     * leaves an empty file behind. Otherwise the name is the URL-safe, single-line Base64 of the
     * serialized String object, so the same URL always maps to the same name.
     */
    private String getCacheFileName(String imageURL) {
        File dir = FileUtil.getDirectory(cacheType);
        File file = new File(dir, imageURL);
        try {
            // Try the original url as file name first, fall back to Base64 otherwise
            if (imageURL.indexOf('/') < 0 && (file.isFile() || file.createNewFile())) {
                return imageURL;
            }
        } catch (IOException ioe) {
            Log.verbose(FileUtil.tag, "Oh... The icon URL cannot be used as cache path directly. " + imageURL);
        }

        String encoded = Base64.encodeObject((Serializable) imageURL, Base64.URL_SAFE | Base64.DONT_BREAK_LINES);

        return encoded;
    }

    @Override
    public synchronized void saveImage(String imageURL, Drawable image) {
        if (imageURL == null || image == null) {
            Log.error(FileUtil.tag, "JsonImageCacheHelper.saveImage gave null name or drawable!");
            return;
        }

        String cacheFilePath = getCacheFileName(imageURL);

        // Only bitmap drawables are written to disk. Other drawables are kept in memory only and
        // are lost once collected.
        if (image instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            try {
                FileUtil.saveImage(cacheType, cacheFilePath, bitmap, Bitmap.CompressFormat.PNG, 100);
            } catch (IOException e) {
                Log.error(FileUtil.tag, e);
            }
        }

        memoryCache.put(cacheFilePath, new WeakReference<Drawable>(image));

    }

    @Override
    public synchronized Drawable getImage(String imageURL) {
        if (imageURL == null) {
            Log.error(FileUtil.tag, "JsonImageCacheHelper.getImage gave null name!");
            return null;
        }

        String cacheFilePath = getCacheFileName(imageURL);

        {
            WeakReference<Drawable> ref = memoryCache.get(cacheFilePath);
            if (ref != null) {
                Drawable drawable = ref.get();
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        // An empty or undecodable file, such as one made by getCacheFileName for a URL that was
        // never saved, makes createFromPath return null, and nothing is cached.
        Drawable drawable = Drawable.createFromPath(FileUtil.getFile(cacheType, cacheFilePath).getAbsolutePath());
        if (drawable != null) {
            memoryCache.put(cacheFilePath, new WeakReference<Drawable>(drawable));
        }
        return drawable;
    }
}
