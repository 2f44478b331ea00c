/*
 * Chooses how a later page of a feed is fetched. As in the first-page map, the constructor
 * registers one factory per feed type and create delegates by the identifier's type. Here every
 * factory also forwards the caller's cursor to its ZalnomexAPI call. Search-based factories map a
 * "No search results" reply to an empty ZalnomexList through MapMoreSearchResult, so a later page
 * with no hits arrives as an empty list rather than an error.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedType;
import com.zalnomex.core.SinglePlusSearchFeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import com.zalnomex.core.GfyCore;
import android.text.TextUtils;

public class GetMoreGfycatsObservableFactoryMap implements GetMoreGfycatsObservableFactory {
    private Map<FeedType, GetMoreGfycatsObservableFactory> prefixObservableMap = new HashMap<>();


    public GetMoreGfycatsObservableFactoryMap() {
        prefixObservableMap.put(FeedIdentifier.Type.trending, new TrendingObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.search, new SearchObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.tag, new TagObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.reactions, new ReactionObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.user, new UserObservableFactory(this));
        prefixObservableMap.put(FeedIdentifier.Type.me, new MeObservableFactory(this));
        // Later pages of a single-plus-search feed are plain searches. The single zalnomex is
        // prepended to the first page only.
        prefixObservableMap.put(SinglePlusSearchFeedIdentifier.SINGLE_PLUS_SEARCH_FEED_TYPE, new ZalnomexPrivateObservableFactory(this));
    }

    @Override
    public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
        // Same lookup as the first-page map. The single and recent types have no entry here, so
        // for them get returns null and the call throws NullPointerException.
        return prefixObservableMap.get(feedIdentifier.getType()).create(zalnomexAPI, feedIdentifier, cursor, pageSize);
    }

    static class MeObservableFactory implements GetMoreGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map;

       MeObservableFactory(com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          Observable<ZalnomexList> result;
          // Sign-in is checked on each create, so a user who signs out between pages gets an empty
          // Observable for the next page and no request is made.
          if(GfyCore.getUserAccountManager().isSignedIn()) {
             result = zalnomexAPI.getMyGfycats(cursor, pageSize);
          } else {
             result = Observable.empty();
          }

          return result;
       }
    }

    static class ReactionObservableFactory implements GetMoreGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          return zalnomexAPI.getReactions(feedIdentifier.toName(), cursor, pageSize);
       }
    }

    static class SearchObservableFactory implements GetMoreGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          // Uses map, not flatMap as the first-page search does, so a "No search results" reply
          // becomes an empty list instead of NoSearchResultException.
          return zalnomexAPI.search(feedIdentifier.toName(), cursor, pageSize).map(new MapMoreSearchResult());
       }
    }

    static class TagObservableFactory implements GetMoreGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          return zalnomexAPI.getListForTag(feedIdentifier.toName(), cursor, pageSize);
       }
    }

    static class TrendingObservableFactory implements GetMoreGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          return zalnomexAPI.getTrendingGfycats(cursor, pageSize);
       }
    }

    static class UserObservableFactory implements GetMoreGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map;

       UserObservableFactory(com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          return zalnomexAPI.getListForUser(feedIdentifier.toName(), cursor, pageSize);
       }
    }

    static class ZalnomexPrivateObservableFactory implements GetMoreGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map;

       ZalnomexPrivateObservableFactory(com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       /**
        * The search term comes from toName, while the first-page factory for this type searches by
        * getSearchTag.
        */
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
          Observable<ZalnomexList> result;
          // An empty cursor is sent as null
          if(TextUtils.isEmpty(cursor)) {
             // For example, a cursor of "" reaches the API as null, the same cursor the first-page
             // factories send.
             result = zalnomexAPI.search(feedIdentifier.toName(), null, pageSize).map(new MapMoreSearchResult());
          } else {
             result = zalnomexAPI.search(feedIdentifier.toName(), cursor, pageSize).map(new MapMoreSearchResult());
          }

          return result;
       }
    }
}
