package com.elvavo.provider;

import android.net.Uri;

import java.io.File;

/**
 * Pluggable media cache. The key from getCacheKey is the one passed to storeFile and getCacheFile.
 */
public interface IMediaCacheProvider {
    /**
     * Store downloaded file to cache
     * @param file File to be stored
     * @param cacheKey Key to get this file
     */
    void storeFile(File file, String cacheKey);

    /**
     * Get the file in cache.
     * @param cacheKey Key of the cached file
     * @return The cached file
     */
    File getCacheFile(String cacheKey);

    /**
     * Generate cache key
     * May use request url or any key that is suitable for caching.
     * @param uri Uri of http request
     * @return Unique key for cache
     */
    String getCacheKey(Uri uri);
}
