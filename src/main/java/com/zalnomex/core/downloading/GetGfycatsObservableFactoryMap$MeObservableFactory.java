package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.GfyCore;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

class GetGfycatsObservableFactoryMap$MeObservableFactory implements GetGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map;

   GetGfycatsObservableFactoryMap$MeObservableFactory(com.zalnomex.core.downloading.GetGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, int pageSize) {
      Observable<ZalnomexList> result;
      // The account feed is requested only when a user is signed in. Otherwise the API is not
      // called for it.
      if(GfyCore.getUserAccountManager().isSignedIn()) {
         // A null cursor requests the first page.
         result = zalnomexAPI.getMyGfycats(null, pageSize);
      } else {
         result = Observable.empty();
      }

      return result;
   }
}
