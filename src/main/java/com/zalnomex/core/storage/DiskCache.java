/*
 * Declares a key-addressed file cache: bytes go in under a key through put or an editor, and the
 * stored file comes back directly from get or as an Observable from loadFile.
 */
package com.zalnomex.core.storage;

import com.zalnomex.disklrucache.DiskLruCache$Editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;

public interface DiskCache {

    Observable<File> loadFile(String fileKey);

    boolean isAvailable(String key);

    boolean isAvailable();

    void put(String fileKey, InputStream inputStream) throws IOException,
            DefaultDiskCache$NotValidCacheException, DefaultDiskCache$OtherEditInProgressException;

    DiskLruCache$Editor edit(String fileKey);

    File get(String fileKey);

}
