package com.zalnomex.core;

import com.zalnomex.common.utils.Logging;
import com.zalnomex.core.db.FeedCache;
import com.zalnomex.core.downloading.FeedManager;
import com.zalnomex.core.gfycatapi.ZalnomexHttpApi;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Sets the GIF SDK up from a builder; calling it again (e.g. when the server changes) replaces
 * the earlier setup. The service's server is the application info's custom domain.
 */
public class GfyCoreInitializer {
    private static final String TAG = "GfyCoreInitializer";
    private static final long MB = 1024L * 1024L;
    private static Cache httpCache;
    private static FeedCache feedCache;

    public static void initialize(GfyCoreInitializationBuilder builder) {
        OkHttpClient.Builder http = new OkHttpClient.Builder();
        if (builder.getJsonInterceptor() != null) {
            http.addInterceptor(builder.getJsonInterceptor());
        }
        // Replies are cached on disk up to the maximum, and only while the folder's disk has the
        // minimum free.
        File cacheFolder = new File(builder.getCacheFolder(), "zalnomex");
        if (builder.getCacheFolder().getUsableSpace() >= builder.getMinCacheSpace() * MB) {
            if (httpCache == null) {
                httpCache = new Cache(cacheFolder, builder.getMaxCacheSpace() * MB);
            }
            http.cache(httpCache);
        } else {
            Logging.e(TAG, "not enough free space for the GIF cache");
        }

        ZalnomexApplicationInfo info = builder.getApplicationInfo();
        String domain = info instanceof ZalnomexCustomDomain ? ((ZalnomexCustomDomain) info).getDomain() : null;
        ZalnomexHttpApi api = new ZalnomexHttpApi(http.build(), baseUrl(domain), info.getApplicationId(),
                info.getApplicationSecret());
        if (feedCache == null) {
            feedCache = new FeedCache(builder.getContext(), "zalnomex_feeds.db");
        }
        GfyCore.init(new FeedManager(api, feedCache, FeedManager.DEFAULT_PAGE_SIZE), new UserAccountManager());
        Logging.d(TAG, "initialized for " + domain);
    }

    /**
     * "host:port" becomes https://host:port/; a domain with a scheme is taken as it is. No domain
     * gives no base URL.
     */
    static String baseUrl(String domain) {
        if (domain == null || domain.trim().isEmpty()) {
            return null;
        }
        String url = domain.contains("://") ? domain.trim() : "https://" + domain.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
