package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedIdentifier$Type;
import com.zalnomex.core.FeedType;
import com.zalnomex.core.RecentFeedIdentifier;
import com.zalnomex.core.SinglePlusSearchFeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Picks the first-page request factory by feed type. Every first page is requested without a
 * cursor.
 */
public class GetGfycatsObservableFactoryMap implements GetGfycatsObservableFactory {
    /**
     * Keyed by FeedType, so lookup relies on FeedType equality. A later put with an equal type
     * replaces the earlier factory.
     */
    private Map<FeedType, GetGfycatsObservableFactory> prefixObservableMap = new HashMap<>();

    public GetGfycatsObservableFactoryMap() {
        prefixObservableMap.put(FeedIdentifier$Type.trending, new GetGfycatsObservableFactoryMap$TrendingObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.search, new GetGfycatsObservableFactoryMap$SearchObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.tag, new GetGfycatsObservableFactoryMap$TagObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.reactions, new GetGfycatsObservableFactoryMap$ReactionObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.single, new GetGfycatsObservableFactoryMap$SingleObservableFactory());
        prefixObservableMap.put(FeedIdentifier$Type.user, new GetGfycatsObservableFactoryMap$UserObservableFactory(this));
        prefixObservableMap.put(FeedIdentifier$Type.me, new GetGfycatsObservableFactoryMap$MeObservableFactory(this));
        // Feed types defined outside FeedIdentifier$Type share this map, so they must not equal
        // any of the types above.
        prefixObservableMap.put(SinglePlusSearchFeedIdentifier.SINGLE_PLUS_SEARCH_FEED_TYPE, new GetGfycatsObservableFactoryMap$SinglePlusSearchObservableFactory(this));
        prefixObservableMap.put(RecentFeedIdentifier.RECENT_FEED_TYPE, new GetGfycatsObservableFactoryMap$RecentObservableFactory(this));
    }

    @Override
    public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
        // A feed type with no entry makes get return null, and this call then throws
        // NullPointerException.
        return prefixObservableMap.get(feedIdentifier.getType()).create(zalnomexAPI, feedIdentifier, pageSize);
    }
}
