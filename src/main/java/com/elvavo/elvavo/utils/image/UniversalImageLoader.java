/*
 * Adapts the Universal Image Loader singleton to LoadImageTaskManager.ImageLoader. loadBitmap
 * decodes synchronously with one shared set of options. getCachedBitmap looks only in the memory
 * cache, and existsOnDisk checks local files or the disk cache. A width or height that is not
 * positive means no target size, which changes how the memory cache is searched.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * An image loader on Universal Image Loader (set up by ImageDownloader.initialize): files,
 * content and web URIs, with its memory and disk caches.
 */
public class UniversalImageLoader implements LoadImageTaskManager.ImageLoader {

    /**
     * Every synchronous load shares these options: results are kept in both the memory and disk
     * caches, and EXIF data such as orientation is applied while decoding.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    public Bitmap loadBitmap(Uri uri, int width, int height) {
        // This call blocks until decoding ends, so it must run off the main thread. A null size
        // from size() leaves the sizing to the library.
        return ImageLoader.getInstance().loadImageSync(uri.toString(), size(width, height), OPTIONS);
    }

    @Override
    public Bitmap getCachedBitmap(Uri uri, int width, int height) {
        ImageLoader loader = ImageLoader.getInstance();
        // Returns null before the loader is set up, so callers see a cache miss and never touch a
        // cache that does not exist yet.
        if (!loader.isInited()) {
            return null;
        }
        ImageSize targetSize = size(width, height);
        // With a size, the lookup is exact on URI plus size. Without one, any cached size of this
        // URI is accepted, and the first bitmap found is returned.
        if (targetSize != null) {
            return loader.getMemoryCache().get(MemoryCacheUtils.generateKey(uri.toString(), targetSize));
        }
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri.toString(), loader.getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    /** The image has been downloaded into the disk cache (or is a local file that exists). */
    public boolean existsOnDisk(Uri uri) {
        if (uri == null) {
            return false;
        }
        // File URIs are checked directly on the file system, not in the disk cache, and a
        // directory does not count.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            return false;
        }
        File file = DiskCacheUtils.findInCache(uri.toString(), loader.getDiskCache());
        return file != null && file.isFile();
    }

    private static ImageSize size(int width, int height) {
        // Both sides must be positive: 100x0 gives null, while 100x80 gives an ImageSize of
        // 100x80.
        return width > 0 && height > 0 ? new ImageSize(width, height) : null;
    }
}
