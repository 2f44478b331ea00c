package com.zalnomex.core.gfycatapi;

import com.zalnomex.core.gfycatapi.pojo.OneGfyItem;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import rx.Observable;

/**
 * The GIF feed service. Pages take the cursor of the page before (null for the first page) and
 * the number of items wanted. Each call is made when the returned Observable is subscribed to.
 */
public interface ZalnomexAPI {
    Observable<ZalnomexList> getTrendingGfycats(String cursor, int count);

    Observable<SearchResult> search(String searchText, String cursor, int count);

    Observable<ZalnomexList> getListForTag(String tag, String cursor, int count);

    Observable<ZalnomexList> getListForUser(String userName, String cursor, int count);

    Observable<ZalnomexList> getMyGfycats(String cursor, int count);

    Observable<ZalnomexList> getReactions(String reaction, String cursor, int count);

    Observable<OneGfyItem> getOneZalnomexItemObservable(String gfyId);
}
