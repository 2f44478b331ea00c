package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;

/**
 * Hands one changed post to the manager's listeners on an executor thread.
 */
class ChannelPostManager$ChannelPostDbListener$NotifyPostChangedRunnable implements Runnable {

    final ChannelPostManager$ChannelPostDbListener owner;
    final DBChannelPost post;

    ChannelPostManager$ChannelPostDbListener$NotifyPostChangedRunnable(ChannelPostManager$ChannelPostDbListener owner, DBChannelPost post) {
        this.owner = owner;
        this.post = post;
    }

    @Override
    public void run() {
        ChannelPostManager.notifyPostListeners(owner.manager, post);
    }
}
