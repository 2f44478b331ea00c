package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetGfycatsObservableFactoryMap$ReactionObservableFactory implements GetGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      // The identifier's name selects the reactions. A null cursor requests the first page.
      return zalnomexAPI.getReactions(feedIdentifier.toName(), null, pageSize);
   }
}
