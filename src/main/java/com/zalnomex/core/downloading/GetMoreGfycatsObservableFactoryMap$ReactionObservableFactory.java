package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetMoreGfycatsObservableFactoryMap$ReactionObservableFactory implements GetMoreGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
      // The cursor is forwarded unchanged.
      return zalnomexAPI.getReactions(feedIdentifier.toName(), cursor, pageSize);
   }
}
