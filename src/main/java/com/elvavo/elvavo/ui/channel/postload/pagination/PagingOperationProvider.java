/*
 * Operations ChannelPagingDirector relies on: checks whether paging is allowed, starts page loads
 * that report back through the listener, reports the visible edge post, and receives loaded pages
 * on the main thread.
 */
package com.elvavo.elvavo.ui.channel.postload.pagination;

import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.postload.PostId;
import com.elvavo.elvavo.ui.channel.postload.PostProvider.PagePrepearingListener;
import com.elvavo.elvavo.utils.indexmap.IndexedMap;

public interface PagingOperationProvider {

    boolean isPagingEnabled();

    boolean canLoadPage(boolean forward);

    void loadPage(PostData post, boolean forward, int threshold,
                  PagePrepearingListener pagePrepearingListener);

    void applyPostVisibility(PostData data, boolean forward);

    void onPageLoaded(boolean forward, int position, IndexedMap<PostId, PostData> posts);
}
