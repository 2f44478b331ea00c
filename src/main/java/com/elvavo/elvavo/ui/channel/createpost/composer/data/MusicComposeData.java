/*
 * Wraps an embedded iTunes resource into a single channel post. The factory creates an iTunes
 * post, then a media item for the resource that is tied to the post's local id. Both are created
 * in the given context, and the pair is returned in a mutable one-element list.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.google.common.collect.Lists;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.MessageElementFactory.EmbeddedITunesResource;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class MusicComposeData extends ChannelComposeData {

    private EmbeddedITunesResource iTunesResource;

    public MusicComposeData(String channelId, EmbeddedITunesResource iTunesResource) {
        super(channelId);
        this.iTunesResource = iTunesResource;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        final DBChannelPost post = ChannelPostFactory.createITunesPost(moc, channelId);
        final DBChannelPostMediaItem mediaItem = ChannelPostFactory.createITunesMediaItem(moc, post.getLocalId(), channelId, iTunesResource);
        return Lists.newArrayList(new ChannelPostData(post, mediaItem));
    }
}
