package com.elvavo.chat;

import com.google.common.base.Function;
import com.elvavo.database.DBChannelPost;

/**
 * Guava function that maps a channel post to its post id.
 */
final class ElvavoCCC$14 implements Function<DBChannelPost, String> {
    ElvavoCCC$14() {
    }

    @Override
    public String apply(DBChannelPost post) {
        return post.getServerId();
    }
}
