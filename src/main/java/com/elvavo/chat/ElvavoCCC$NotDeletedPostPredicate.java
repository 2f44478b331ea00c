/*
 * Guava predicate that keeps channel posts whose last recorded action is anything other than
 * DELETE, including posts with no action set.
 */
package com.elvavo.chat;

import com.google.common.base.Predicate;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;

final class ElvavoCCC$NotDeletedPostPredicate implements Predicate<DBChannelPost> {
    ElvavoCCC$NotDeletedPostPredicate() {
    }

    @Override
    public boolean apply(DBChannelPost post) {
        return post.getLastAction() != ChannelPostActionType.DELETE;
    }
}
