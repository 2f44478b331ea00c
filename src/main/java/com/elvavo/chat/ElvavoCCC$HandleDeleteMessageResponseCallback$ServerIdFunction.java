/*
 * Maps a channel post to its server id for Guava transforms. It pairs with the local id function,
 * so callers choose which kind of id a list of posts becomes.
 */
package com.elvavo.chat;

import com.google.common.base.Function;
import com.elvavo.database.DBChannelPost;

class ElvavoCCC$HandleDeleteMessageResponseCallback$ServerIdFunction implements Function<DBChannelPost, String>
{
    final ElvavoCCC$HandleDeleteMessageResponseCallback owner;
    
    ElvavoCCC$HandleDeleteMessageResponseCallback$ServerIdFunction(ElvavoCCC$HandleDeleteMessageResponseCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public String apply(final DBChannelPost post) {
        return post.getServerId();
    }
}
