/*
 * Chooses how the first page of a feed is fetched. The constructor fills a map from feed type to
 * one factory per type, and create looks up the identifier's type and hands the same API,
 * identifier and page size to that factory. Each factory turns the identifier into ZalnomexAPI
 * calls with a null cursor. Search replies go through MapSearchResult, a single item goes through
 * MapOneItemToZalnomexList, and the single-plus-search factory joins a single item with a search.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedType;
import com.zalnomex.core.RecentFeedIdentifier;
import com.zalnomex.core.SinglePlusSearchFeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import com.zalnomex.core.GfyCore;
import com.zalnomex.common.utils.Assertions;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.OneGfyItem;
import rx.functions.Func1;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;

public class GetGfycatsObservableFactoryMap implements GetGfycatsObservableFactory {
    /**
     * Keyed by FeedType and filled only in the constructor. A later put with an equal key would
     * replace the earlier factory.
     */
    private Map<FeedType, GetGfycatsObservableFactory> prefixObservableMap = new HashMap<>();

    public GetGfycatsObservableFactoryMap() {
        prefixObservableMap.put(FeedIdentifier.Type.trending, new TrendingObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.search, new SearchObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.tag, new TagObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.reactions, new ReactionObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.single, new SingleObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.user, new UserObservableFactory(this));
        prefixObservableMap.put(FeedIdentifier.Type.me, new MeObservableFactory(this));
        // Feed types defined outside FeedIdentifier.Type share this map, so they must not equal
        // any of the types above.
        prefixObservableMap.put(SinglePlusSearchFeedIdentifier.SINGLE_PLUS_SEARCH_FEED_TYPE, new SinglePlusSearchObservableFactory(this));
        prefixObservableMap.put(RecentFeedIdentifier.RECENT_FEED_TYPE, new RecentObservableFactory(this));
    }

    @Override
    public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
        // A type with no entry makes get return null, and the chained create then throws
        // NullPointerException, because there is no default factory.
        return prefixObservableMap.get(feedIdentifier.getType()).create(zalnomexAPI, feedIdentifier, pageSize);
    }

    static class MeObservableFactory implements GetGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

       MeObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          Observable<ZalnomexList> result;
          // Sign-in is checked when create runs, not when the Observable is subscribed.
          if(GfyCore.getUserAccountManager().isSignedIn()) {
             result = zalnomexAPI.getMyGfycats(null, pageSize);
          } else {
             // Observable.empty completes without emitting, so a signed-out user gets no page
             // rather than an error.
             result = Observable.empty();
          }

          return result;
       }
    }

    static class ReactionObservableFactory implements GetGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          // The null cursor asks for the start of the feed. The more-pages map passes a saved
          // cursor to the same call.
          return zalnomexAPI.getReactions(feedIdentifier.toName(), null, pageSize);
       }
    }

    static class RecentObservableFactory implements GetGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

       RecentObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          // Completes at once without items and never calls the API, so this factory always gives
          // an empty first page.
          return Observable.empty();
       }
    }

    static class SearchObservableFactory implements GetGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          // MapSearchResult turns a "No search results" reply into FeedManager.NoSearchResultException
          // instead of a page.
          return zalnomexAPI.search(feedIdentifier.toName(), null, pageSize).flatMap(new MapSearchResult());
       }
    }

    static class SingleObservableFactory implements GetGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          // pageSize is ignored. This feed holds at most one zalnomex, looked up by the identifier's
          // name.
          return zalnomexAPI.getOneZalnomexItemObservable(feedIdentifier.toName()).map(new SingleObservableFactory.MapOneItemToZalnomexList(feedIdentifier));
       }

       /**
        * Turns a single-item response into a list of at most one zalnomex. The identifier's name is kept
        * for error reporting.
        */
       static class MapOneItemToZalnomexList implements Func1 {
          private final FeedIdentifier identifier;

          /**
           * Func1 is used raw, so call receives Object and casts it to OneGfyItem. Any other type
           * throws ClassCastException.
           */
          @Override
          public Object call(Object item) {
             return this.toZalnomexList((OneGfyItem)item);
          }

          public ZalnomexList toZalnomexList(OneGfyItem item) {
             Assertions.assertNotNull(item, NullPointerException::new);
             ZalnomexList result;
             if(item == null) {
                result = new ZalnomexList();
             } else {
                Zalnomex zalnomex = item.getGfyItem();
                // An error message wins over any zalnomex in the same reply. The feed fails with
                // NotAvailableInTheAppException, which carries the identifier's name and the
                // error's description.
                if(item.getErrorMessage() != null) {
                   throw new NotAvailableInTheAppException(this.identifier.toName(), item.getErrorMessage().getDescription());
                }

                Assertions.assertNotNull(zalnomex, NullPointerException::new);
                // A response without a zalnomex also yields an empty list.
                if(zalnomex == null) {
                   result = new ZalnomexList();
                } else {
                   // Wraps the one zalnomex in a one-element list.
                   result = new ZalnomexList(zalnomex);
                }
             }

             return result;
          }

          MapOneItemToZalnomexList(FeedIdentifier identifier) {
             super();
             this.identifier = identifier;
          }
       }
    }

    /**
     * Builds a first page that puts the identified zalnomex ahead of the search results.
     */
    static class SinglePlusSearchObservableFactory implements GetGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

       SinglePlusSearchObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       /**
        * Changes the search result in place. The zalnomex goes to index 0 and every search hit
        * moves one place later, so hits [a, b] with zalnomex z become [z, a, b].
        */
       private SearchResult prependZalnomex(Zalnomex zalnomex, SearchResult searchResult) {
          searchResult.getGfycats().add(0, zalnomex);
          return searchResult;
       }

       /**
        * Observable.zip pairs the first item of each request. If either completes empty, nothing
        * is emitted, and an error from either fails the page. The emitted value is the
        * SearchResult itself, used as the ZalnomexList.
        */
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          // The cast throws ClassCastException for any other identifier class. The constructor
          // registers this factory only under SINGLE_PLUS_SEARCH_FEED_TYPE.
          SinglePlusSearchFeedIdentifier searchFeedIdentifier = (SinglePlusSearchFeedIdentifier)feedIdentifier;
          // The zalnomex is fetched by getGfyId and the search uses getSearchTag; toName is not used.
          return Observable.zip(
                  zalnomexAPI.getOneZalnomexItemObservable(searchFeedIdentifier.getGfyId()).map(OneGfyItem::getGfyItem),
                  zalnomexAPI.search(searchFeedIdentifier.getSearchTag(), null, pageSize),
                  (zalnomex, searchResult) -> prependZalnomex(zalnomex, searchResult));
       }
    }

    static class TagObservableFactory implements GetGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          return zalnomexAPI.getListForTag(feedIdentifier.toName(), null, pageSize);
       }
    }

    static class TrendingObservableFactory implements GetGfycatsObservableFactory {
       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          return zalnomexAPI.getTrendingGfycats(null, pageSize);
       }
    }

    static class UserObservableFactory implements GetGfycatsObservableFactory {
       final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

       UserObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
          super();
          this.map = map;
       }

       @Override
       public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
          return zalnomexAPI.getListForUser(feedIdentifier.toName(), null, pageSize);
       }
    }
}
