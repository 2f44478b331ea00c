/*
 * Maps a later-page search reply to a ZalnomexList. A reply whose error message is exactly "No
 * search results" becomes a new empty list, and any other reply passes through unchanged.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;

import rx.functions.Func1;

class MapMoreSearchResult implements Func1 {
    @Override
    public Object call(Object result) {
        return this.toZalnomexList((SearchResult)result);
    }


    public ZalnomexList toZalnomexList(SearchResult result) {
        return "No search results".equals(result.getErrorMessage()) ? new ZalnomexList() : result;
    }
}
