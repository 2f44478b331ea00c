package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetMoreGfycatsObservableFactoryMap$TrendingObservableFactory implements GetMoreGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
      // Only the cursor and page size are sent. The feed identifier is not read.
      return zalnomexAPI.getTrendingGfycats(cursor, pageSize);
   }
}
