package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetGfycatsObservableFactoryMap$SingleObservableFactory implements GetGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      // pageSize is ignored. This feed holds at most one zalnomex, looked up by the identifier's
      // name.
      return zalnomexAPI.getOneZalnomexItemObservable(feedIdentifier.toName()).map(new GetGfycatsObservableFactoryMap$SingleObservableFactory$MapOneItemToZalnomexList(feedIdentifier));
   }
}
