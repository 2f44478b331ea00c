package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.db.FeedCache;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Loads feed pages from the service and keeps them in the feed cache, so a feed reads back from
 * the device (getCachedGfycats) and single GIFs are found without a request once seen.
 */
public class FeedManager {
    public static final int DEFAULT_PAGE_SIZE = 30;

    private final ZalnomexAPI api;
    private final FeedCache cache;
    private final int pageSize;
    private final GetGfycatsObservableFactory firstPages = new GetGfycatsObservableFactoryMap();
    private final GetMoreGfycatsObservableFactory morePages = new GetMoreGfycatsObservableFactoryMap();

    public FeedManager(ZalnomexAPI api, FeedCache cache, int pageSize) {
        this.api = api;
        this.cache = cache;
        this.pageSize = pageSize;
    }

    /**
     * Requests the feed's first page and stores it in place of what the feed held.
     */
    public Observable<ZalnomexList> getGfycats(final FeedIdentifier feed) {
        return firstPages.create(api, feed, pageSize).map(store(feed, true));
    }

    /**
     * Requests the page after the feed's stored cursor and adds it to the feed. A closed feed (no
     * cursor) gives nothing.
     */
    public Observable<ZalnomexList> getMoreGfycats(final FeedIdentifier feed) {
        ZalnomexList cached = cache.loadFeed(feed.toString());
        if (cached == null || cached.getCursor() == null || cached.getCursor().isEmpty()) {
            return Observable.empty();
        }
        return morePages.create(api, feed, cached.getCursor(), pageSize).map(store(feed, false));
    }

    /**
     * The feed as stored on the device; nothing when it was never loaded.
     */
    public Observable<ZalnomexList> getCachedGfycats(final FeedIdentifier feed) {
        return Observable.fromCallable(new Callable<ZalnomexList>() {
            @Override
            public ZalnomexList call() {
                return cache.loadFeed(feed.toString());
            }
        }).filter(new Func1<ZalnomexList, Boolean>() {
            @Override
            public Boolean call(ZalnomexList list) {
                return list != null;
            }
        });
    }

    /**
     * One GIF by id: from the cache when it was seen before, else from the service (then stored).
     */
    public Observable<Zalnomex> getZalnomex(final String gfyId) {
        Zalnomex cached = cache.loadZalnomex(gfyId);
        if (cached != null) {
            return Observable.just(cached);
        }
        FeedIdentifier single = new FeedIdentifier(FeedIdentifier.Type.single, gfyId);
        return firstPages.create(api, single, 1).map(new Func1<ZalnomexList, Zalnomex>() {
            @Override
            public Zalnomex call(ZalnomexList list) {
                if (list.getGfycats().isEmpty()) {
                    throw new NotAvailableInTheAppException(gfyId, "not found");
                }
                Zalnomex zalnomex = list.getGfycats().get(0);
                cache.saveZalnomex(zalnomex);
                return zalnomex;
            }
        });
    }

    private Func1<ZalnomexList, ZalnomexList> store(final FeedIdentifier feed, final boolean firstPage) {
        return new Func1<ZalnomexList, ZalnomexList>() {
            @Override
            public ZalnomexList call(ZalnomexList page) {
                cache.savePage(feed.toString(), page, firstPage);
                return page;
            }
        };
    }

    /**
     * A search found nothing.
     */
    public static class NoSearchResultException extends RuntimeException {
        public NoSearchResultException() {
            super("No search results");
        }
    }
}
