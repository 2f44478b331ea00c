/*
 * Maps a channel post to its local id for use with Guava collection transforms. A null post
 * throws, since apply calls getLocalId on it directly.
 */
package com.elvavo.chat;

import com.google.common.base.Function;
import com.elvavo.database.DBChannelPost;

class ElvavoCCC$HandleDeleteMessageResponseCallback$LocalIdFunction implements Function<DBChannelPost, String>
{
    final ElvavoCCC$HandleDeleteMessageResponseCallback owner;
    
    ElvavoCCC$HandleDeleteMessageResponseCallback$LocalIdFunction(ElvavoCCC$HandleDeleteMessageResponseCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public String apply(final DBChannelPost post) {
        return post.getLocalId();
    }
}
