/*
 * Process-wide registry holding one implementation of each pluggable provider interface for other
 * code to look up. getInstance lazily creates the single instance under the class lock. Each
 * provider slot starts null and stays null until its setter runs, so providers must be registered
 * before use and callers should check getters for null. Setters replace any earlier provider
 * without notice.
 */
package com.elvavo.provider;

public class ProviderManager {
    private final static String TAG = "ProviderManager";
    private static volatile ProviderManager instance;

    private IMediaCacheProvider mediaCacheProvider;
    private IFileManageProvider fileManageProvider;
    private IMediaThumbnailProvider mediaThumbnailProvider;
    private IFileShareClassificationProvider fileShareClassificationProvider;
    private IChannelVideoCompressProvider channelVideoCompressProvider;

    private ProviderManager() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls create only one instance. Every
     * later call still takes the lock.
     */
    public static synchronized ProviderManager getInstance() {
        if (instance == null) {
            instance = new ProviderManager();
        }
        return instance;
    }

    /**
     * Passing null clears the slot, after which the getter returns null again.
     */
    public void setMediaCacheProvider(IMediaCacheProvider mediaCacheProvider) {
        this.mediaCacheProvider = mediaCacheProvider;
    }

    public IMediaCacheProvider getMediaCacheProvider() {
        return mediaCacheProvider;
    }

    public void setFileManageProvider(IFileManageProvider fileManageProvider) {
        this.fileManageProvider = fileManageProvider;
    }

    public IFileManageProvider getFileManageProvider() {
        return fileManageProvider;
    }

    public void setMediaThumbnailProvider(IMediaThumbnailProvider mediaThumbnailProvider) {
        this.mediaThumbnailProvider = mediaThumbnailProvider;
    }

    public IChannelVideoCompressProvider getChannelVideoCompressProvider() {
        return channelVideoCompressProvider;
    }

    public void setChannelVideoCompressProvider(IChannelVideoCompressProvider channelVideoCompressProvider) {
        this.channelVideoCompressProvider = channelVideoCompressProvider;
    }

    public IMediaThumbnailProvider getMediaThumbnailProvider() {
        return mediaThumbnailProvider;
    }

    public IFileShareClassificationProvider getFileShareClassificationProvider() {
        return fileShareClassificationProvider;
    }

    public void setFileShareClassificationProvider(IFileShareClassificationProvider fileShareClassificationProvider) {
        this.fileShareClassificationProvider = fileShareClassificationProvider;
    }
}
