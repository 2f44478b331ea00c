package com.elvavo.chat;

import com.google.common.base.Function;
import com.elvavo.database.DBChannelPost;

/**
 * Guava function that maps a post to its message id, not its post id.
 */
final class ElvavoCCC$PostLocalIdFunction implements Function<DBChannelPost, String> {
    ElvavoCCC$PostLocalIdFunction() {
    }

    @Override
    public String apply(DBChannelPost post) {
        return post.getLocalId();
    }
}
