/*
 * Keeps the feed and account managers in two volatile static fields that init sets together. Each
 * getter reads its field once into a local and throws until init has run.
 */
package com.zalnomex.core;

import com.zalnomex.core.downloading.FeedManager;

/**
 * The GIF SDK as GfyCoreInitializer set it up last.
 */
public class GfyCore {
    private static volatile FeedManager feedManager;
    private static volatile UserAccountManager userAccountManager;

    /**
     * Package-private, so only code in this package can set the managers. A later call replaces
     * both of them.
     */
    static void init(FeedManager feeds, UserAccountManager accounts) {
        feedManager = feeds;
        userAccountManager = accounts;
    }

    /**
     * @throws IllegalStateException before GfyCoreInitializer.initialize
     */
    public static FeedManager getFeedManager() {
        FeedManager manager = feedManager;
        if (manager == null) {
            throw new IllegalStateException("GfyCore is not initialized");
        }
        return manager;
    }

    public static UserAccountManager getUserAccountManager() {
        UserAccountManager manager = userAccountManager;
        if (manager == null) {
            throw new IllegalStateException("GfyCore is not initialized");
        }
        return manager;
    }
}
