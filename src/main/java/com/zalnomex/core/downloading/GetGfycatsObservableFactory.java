/*
 * Maps a feed identifier to the request for its first page; FeedManager stores each emitted page
 * in the feed cache.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

/**
 * Requests the first page of a feed.
 */
public interface GetGfycatsObservableFactory {
    Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize);
}
