/*
 * Reports a cache update with loading type, source match, count and per-post change actions.
 */
package com.elvavo.elvavo.ui.channel.postload;

import android.util.Pair;

import java.util.List;

public interface PostCacheUpdateCallback {
    void onCacheUpdated(PostLoadCallback.LoadingType loadingType, boolean sameSource, int cacheCount, List<Pair<PostChangeActionType, PostData>> datas);
}
