package com.zalnomex.core;

import android.content.Context;

import java.io.File;

import okhttp3.Interceptor;

/**
 * What GfyCoreInitializer sets the SDK up with: the app's credentials, the cache folder and the
 * cache's size limits (in MB), and an optional interceptor for the JSON requests.
 */
public class GfyCoreInitializationBuilder {
    private final Context context;
    private final ZalnomexApplicationInfo applicationInfo;
    private File cacheFolder;
    private int minCacheSpace = 50;
    private int maxCacheSpace = 250;
    private Interceptor jsonInterceptor;

    public GfyCoreInitializationBuilder(Context context, ZalnomexApplicationInfo applicationInfo) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.applicationInfo = applicationInfo;
    }

    public GfyCoreInitializationBuilder setCacheFolder(File folder)
            throws CacheFolderDoesNotExist, CacheFolderIsNotDirectory {
        if (folder == null || !folder.exists()) {
            throw new CacheFolderDoesNotExist(folder);
        }
        if (!folder.isDirectory()) {
            throw new CacheFolderIsNotDirectory(folder);
        }
        this.cacheFolder = folder;
        return this;
    }

    public GfyCoreInitializationBuilder setMinCacheSpace(int megabytes) {
        this.minCacheSpace = megabytes;
        return this;
    }

    public GfyCoreInitializationBuilder setMaxCacheSpace(int megabytes) {
        this.maxCacheSpace = megabytes;
        return this;
    }

    /**
     * Reached by the app through reflection, to log the SDK's HTTP traffic.
     */
    private void setJsonInterceptor(Interceptor interceptor) {
        this.jsonInterceptor = interceptor;
    }

    Context getContext() {
        return context;
    }

    ZalnomexApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * The folder set, or the app's cache directory.
     */
    File getCacheFolder() {
        return cacheFolder != null ? cacheFolder : context.getCacheDir();
    }

    int getMinCacheSpace() {
        return minCacheSpace;
    }

    int getMaxCacheSpace() {
        return maxCacheSpace;
    }

    Interceptor getJsonInterceptor() {
        return jsonInterceptor;
    }

    public static class CacheFolderDoesNotExist extends Exception {
        public CacheFolderDoesNotExist(File folder) {
            super(String.valueOf(folder));
        }
    }

    public static class CacheFolderIsNotDirectory extends Exception {
        public CacheFolderIsNotDirectory(File folder) {
            super(String.valueOf(folder));
        }
    }
}
