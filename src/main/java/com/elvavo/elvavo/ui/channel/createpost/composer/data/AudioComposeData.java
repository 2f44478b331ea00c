/*
 * Builds one audio post carrying the given title, then a media item for the audio file that is
 * linked to that post's local id, both in the given context. The pair is returned in a mutable
 * single-element list.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.google.common.collect.Lists;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;

import java.io.File;
import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class AudioComposeData extends ChannelComposeData {

    private final File audioFile;
    private final String title;

    public AudioComposeData(String channelId, File audioFile, String title) {
        super(channelId);
        this.audioFile = audioFile;
        this.title = title;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        final DBChannelPost post = ChannelPostFactory.createAudioPost(moc, channelId, title);
        // This call must come after the post is created, since it takes the local id of the post
        // made on the line above.
        final DBChannelPostMediaItem mediaItem = ChannelPostFactory.createAudioMediaItem(moc, post.getLocalId(), channelId, audioFile);
        return Lists.newArrayList(new ChannelPostData(post, mediaItem));
    }
}
