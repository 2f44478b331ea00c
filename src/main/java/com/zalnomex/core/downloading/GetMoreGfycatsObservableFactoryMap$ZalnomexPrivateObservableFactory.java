package com.zalnomex.core.downloading;

import android.text.TextUtils;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

/**
 * Serves later pages of a single-plus-search feed. It searches by the identifier's name, not the
 * search tag, and maps "No search results" to an empty list.
 */
class GetMoreGfycatsObservableFactoryMap$ZalnomexPrivateObservableFactory implements GetMoreGfycatsObservableFactory {
   final com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map;

   GetMoreGfycatsObservableFactoryMap$ZalnomexPrivateObservableFactory(com.zalnomex.core.downloading.GetMoreGfycatsObservableFactoryMap map) {
      super();
      this.map = map;
   }

   @Override
   public Observable<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int pageSize) {
      Observable<ZalnomexList> result;
      // An empty cursor is sent as null
      if(TextUtils.isEmpty(cursor)) {
         // A null cursor takes this branch too.
         result = zalnomexAPI.search(feedIdentifier.toName(), null, pageSize).map(new MapMoreSearchResult());
      } else {
         result = zalnomexAPI.search(feedIdentifier.toName(), cursor, pageSize).map(new MapMoreSearchResult());
      }

      return result;
   }
}
