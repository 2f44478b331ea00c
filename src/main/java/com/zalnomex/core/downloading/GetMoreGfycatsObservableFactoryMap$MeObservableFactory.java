package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.GfyCore;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetMoreGfycatsObservableFactoryMap$MeObservableFactory implements GetMoreGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map;

   GetMoreGfycatsObservableFactoryMap$MeObservableFactory(com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
      Observable<ZalnomexList> result;
      // A signed-out user never reaches the account endpoint, the same as on the first page. The
      // cursor is passed through unchanged.
      if(GfyCore.getUserAccountManager().isSignedIn()) {
         result = zalnomexAPI.getMyGfycats(cursor, pageSize);
      } else {
         result = Observable.empty();
      }

      return result;
   }
}
