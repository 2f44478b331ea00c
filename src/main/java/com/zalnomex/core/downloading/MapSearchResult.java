/*
 * Turns a first-page search reply into an Observable for flatMap. The exact error message "No
 * search results" becomes an error Observable carrying FeedManager.NoSearchResultException, and
 * any other reply is emitted once as it is.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;

import rx.Observable;
import rx.functions.Func1;

class MapSearchResult implements Func1 {
    @Override
    public Object call(Object result) {
        return this.toObservable((SearchResult)result);
    }


    public Observable<ZalnomexList> toObservable(SearchResult result) {
        return ("No search results".equals(result.getErrorMessage()))? Observable.error(new FeedManager.NoSearchResultException()) :
                Observable.just(result);
    }
}
