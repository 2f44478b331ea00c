package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

/**
 * Recent feeds are never loaded from the API. This factory reads none of its arguments.
 */
class GetGfycatsObservableFactoryMap$RecentObservableFactory implements GetGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

   GetGfycatsObservableFactoryMap$RecentObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      return Observable.empty();
   }
}
