/*
 * Connects the media cache interface to app singletons. Cache keys for URIs come from
 * ElvavoImageUtil, and files are read from and written to MediaCache's disk store under those
 * keys.
 */
package com.elvavo.elvavo.provider;

import android.net.Uri;

import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.provider.IMediaCacheProvider;

import java.io.File;

public class MediaCacheProvider implements IMediaCacheProvider {

    @Override
    public String getCacheKey(Uri uri) {
        return ElvavoImageUtil.getInstance().getUriCacheKey(uri);
    }

    @Override
    public File getCacheFile(String cacheKey) {
        return MediaCache.getInstance().getDiskFile(cacheKey);
    }

    @Override
    public void storeFile(File file, String cacheKey) {
        MediaCache.getInstance().putFileToDisk(file, cacheKey);
    }
}
