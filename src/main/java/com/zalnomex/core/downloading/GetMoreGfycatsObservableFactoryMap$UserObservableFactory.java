package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetMoreGfycatsObservableFactoryMap$UserObservableFactory implements GetMoreGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map;

   GetMoreGfycatsObservableFactoryMap$UserObservableFactory(com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
      // The identifier's name is the user whose list is paged. The cursor is forwarded unchanged.
      return zalnomexAPI.getListForUser(feedIdentifier.toName(), cursor, pageSize);
   }
}
