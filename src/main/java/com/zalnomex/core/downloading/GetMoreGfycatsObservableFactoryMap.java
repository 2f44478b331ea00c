package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedIdentifier$Type;
import com.zalnomex.core.FeedType;
import com.zalnomex.core.SinglePlusSearchFeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Picks the follow-up page factory by feed type and passes on the cursor from the previous page.
 */
public class GetMoreGfycatsObservableFactoryMap implements GetMoreGfycatsObservableFactory {
    private Map<FeedType, GetMoreGfycatsObservableFactory> prefixObservableMap = new HashMap<>();


    /**
     * Single and recent feeds have no entry here, so asking for more of them throws
     * NullPointerException at lookup.
     */
    public GetMoreGfycatsObservableFactoryMap() {
        prefixObservableMap.put(FeedIdentifier$Type.trending, new GetMoreGfycatsObservableFactoryMap$TrendingObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.search, new GetMoreGfycatsObservableFactoryMap$SearchObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.tag, new GetMoreGfycatsObservableFactoryMap$TagObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.reactions, new GetMoreGfycatsObservableFactoryMap$ReactionObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.user, new GetMoreGfycatsObservableFactoryMap$UserObservableFactory(this));
        prefixObservableMap.put(FeedIdentifier$Type.me, new GetMoreGfycatsObservableFactoryMap$MeObservableFactory(this));
        // Later pages of a single-plus-search feed are plain searches. The single zalnomex is
        // prepended to the first page only.
        prefixObservableMap.put(SinglePlusSearchFeedIdentifier.SINGLE_PLUS_SEARCH_FEED_TYPE, new GetMoreGfycatsObservableFactoryMap$ZalnomexPrivateObservableFactory(this));
    }

    @Override
    public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
        return prefixObservableMap.get(feedIdentifier.getType()).create(zalnomexAPI, feedIdentifier, cursor, pageSize);
    }
}
