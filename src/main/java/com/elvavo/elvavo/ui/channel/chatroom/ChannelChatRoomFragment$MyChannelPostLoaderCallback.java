package com.elvavo.elvavo.ui.channel.chatroom;

import android.util.Pair;

import com.elvavo.elvavo.ui.channel.postload.PostCacheUpdateCallback;
import com.elvavo.elvavo.ui.channel.postload.PostChangeActionType;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.postload.PostLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives post cache updates. The adapter takes the posts in itself; for ADD actions this keeps
 * the list scrolled to the added posts while they are visible. Other change types are ignored here.
 */
class ChannelChatRoomFragment$MyChannelPostLoaderCallback implements PostCacheUpdateCallback, PostLoadCallback {
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$MyChannelPostLoaderCallback(ChannelChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notifyLoading(PostLoadCallback.LoadingType loadingType) {

    }

    @Override
    public void onPostLoaded(String s, PostData postData) {

    }

    @Override
    public void onCacheUpdated(PostLoadCallback.LoadingType loadingType, boolean isServerSideDataSynced, int i, List<Pair<PostChangeActionType, PostData>> list) {
        // Updates are dropped until both the room and the adapter exist.
        if (fragment.channelRoom != null && fragment.postAdapter != null) {
            // Start updating the display time
            fragment.startDisplayTimeUpdates();
            List<Integer> newPosts = new ArrayList<>();
            for (Pair<PostChangeActionType, PostData> pair : list) {
                PostChangeActionType actionType = pair.first;
                PostData postData = pair.second;

                if (actionType == PostChangeActionType.ADD) {
                    newPosts.add(Integer.valueOf(fragment.postAdapter.positionOf(postData)));
                }

                // The array holds every index added so far in this batch, not only the current
                // pair's.
                Integer[] updatedIndex = newPosts.toArray(new Integer[newPosts.size()]);

                fragment.scrollToFirstVisible(fragment.postRecyclerView, updatedIndex);
            }
        }
    }

    @Override
    public void onLoadFinished(boolean isInitialRun, PostLoadCallback.LoadingType loadingType) {
        // Nothing happens while the fragment is visible.
        if (fragment.isVisible()) {
            return;
        }

        fragment.leaveChannel();
    }
}
