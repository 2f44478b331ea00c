package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetGfycatsObservableFactoryMap$TrendingObservableFactory implements GetGfycatsObservableFactory {
   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      // Trending needs no identifier data. Only the page size is sent, with a null cursor.
      return zalnomexAPI.getTrendingGfycats(null, pageSize);
   }
}
