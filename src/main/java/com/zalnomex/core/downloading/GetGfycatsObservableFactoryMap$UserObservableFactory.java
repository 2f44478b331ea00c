package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetGfycatsObservableFactoryMap$UserObservableFactory implements GetGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

   GetGfycatsObservableFactoryMap$UserObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      // The identifier's name is passed as the user. A null cursor requests the first page.
      return zalnomexAPI.getListForUser(feedIdentifier.toName(), null, pageSize);
   }
}
