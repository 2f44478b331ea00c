package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.SinglePlusSearchFeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.core.gfycatapi.pojo.OneGfyItem;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;

import rx.Observable;

/**
 * Builds a first page that puts the identified zalnomex ahead of the search results.
 */
class GetGfycatsObservableFactoryMap$SinglePlusSearchObservableFactory implements GetGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

   GetGfycatsObservableFactoryMap$SinglePlusSearchObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   /**
    * Changes the given SearchResult in place and returns it. With 20 search hits, the page holds
    * 21 items.
    */
   private SearchResult prependZalnomex(Zalnomex zalnomex, SearchResult searchResult) {
      searchResult.getGfycats().add(0, zalnomex);
      return searchResult;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      // Any identifier of this feed type must be a SinglePlusSearchFeedIdentifier, or the cast
      // throws ClassCastException.
      SinglePlusSearchFeedIdentifier searchFeedIdentifier = (SinglePlusSearchFeedIdentifier)feedIdentifier;
      // The zalnomex is fetched by getGfyId and the search uses getSearchTag; toName is not used.
      return Observable.zip(
              zalnomexAPI.getOneZalnomexItemObservable(searchFeedIdentifier.getGfyId()).map(OneGfyItem::getGfyItem),
              zalnomexAPI.search(searchFeedIdentifier.getSearchTag(), null, pageSize),
              (zalnomex, searchResult) -> prependZalnomex(zalnomex, searchResult));
   }
}
