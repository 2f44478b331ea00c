package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetMoreGfycatsObservableFactoryMap$SearchObservableFactory implements GetMoreGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
      // Unlike the first page, a "No search results" reply here ends the feed with an empty list
      // instead of an error.
      return zalnomexAPI.search(feedIdentifier.toName(), cursor, pageSize).map(new MapMoreSearchResult());
   }
}
