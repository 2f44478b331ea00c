/*
 * Turns an embedded YouTube resource into one channel post. A YouTube post is created in the given
 * context, then a media item for the resource linked to the post's local id, and the pair is
 * returned in a mutable single-element list. The class extends WebVideoComposeData and passes only
 * the channel id to it.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.google.common.collect.Lists;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.MessageElementFactory.EmbeddedYouTubeResource;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class YouTubeComposeData extends WebVideoComposeData {

    private EmbeddedYouTubeResource youTubeResource;

    public YouTubeComposeData(String channelId, EmbeddedYouTubeResource youTubeResource) {
        super(channelId);
        this.youTubeResource = youTubeResource;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        DBChannelPost post = ChannelPostFactory.createYouTubePost(moc, channelId);
        final DBChannelPostMediaItem mediaItem = ChannelPostFactory.createYouTubeMediaItem(moc, post.getLocalId(), channelId, youTubeResource);
        return Lists.newArrayList(new ChannelPostData(post, mediaItem));
    }


}
