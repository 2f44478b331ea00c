package com.elvavo.chat;

import com.google.common.base.Function;
import com.elvavo.database.DBChannelPost;

/**
 * Guava function that maps a channel post to its post id.
 */
final class ElvavoCCC$PostServerIdFunction implements Function<DBChannelPost, String> {
    ElvavoCCC$PostServerIdFunction() {
    }

    @Override
    public String apply(DBChannelPost post) {
        return post.getServerId();
    }
}
