package com.elvavo.chat;

import java.util.List;

/**
 * Delivers a batch of received posts to the listeners of one channel on an executor thread; the
 * list is passed on as given.
 */
class ChannelPostManager$NotifyPostsReceivedRunnable implements Runnable {

    final ChannelPostManager manager;
    final String channelId;
    final List posts;
    final boolean isRemote;

    ChannelPostManager$NotifyPostsReceivedRunnable(ChannelPostManager manager, String channelId, List posts, boolean isRemote) {
        this.manager = manager;
        this.channelId = channelId;
        this.posts = posts;
        this.isRemote = isRemote;
    }

    @Override
    public void run() {
        List<ChannelPostManager$Listener> candidates = ChannelPostManager.findChannelListeners(manager, channelId);
        if (candidates.size() > 0) {
            for (ChannelPostManager$Listener candidate : candidates) {
                candidate.onPostsReceived(posts, isRemote, channelId);
            }
        }
    }
}
