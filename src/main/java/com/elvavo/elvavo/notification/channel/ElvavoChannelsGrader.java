package com.elvavo.elvavo.notification.channel;

import com.elvavo.database.DBChannelPost;

import java.util.Collections;
import java.util.List;

/**
 * Orders channel posts for the notifications: newest first, so each channel's first post is its
 * latest.
 */
final class ElvavoChannelsGrader {

    private ElvavoChannelsGrader() {
    }

    static void sortPosts(List<DBChannelPost> posts) {
        Collections.sort(posts, (lhs, rhs) -> Long.compare(rhs.getDate(), lhs.getDate()));
    }
}
