package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetGfycatsObservableFactoryMap$SearchObservableFactory implements GetGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      // MapSearchResult turns a "No search results" reply into FeedManager$NoSearchResultException
      // instead of a page.
      return zalnomexAPI.search(feedIdentifier.toName(), null, pageSize).flatMap(new MapSearchResult());
   }
}
