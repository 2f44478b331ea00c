/*
 * Builds a single file post in the given context, then a media item for the file and its
 * FileMetaData that is tied to the post's local id. The pair is returned as the only entry of the
 * list.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.type.FileMetaData;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class FileComposeData extends ChannelComposeData {

    private final File file;
    private final FileMetaData metaData;

    public FileComposeData(String channelId, File file, FileMetaData metaData) {
        super(channelId);
        this.file = file;
        this.metaData = metaData;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        final DBChannelPost post = ChannelPostFactory.createFilePost(moc, channelId);
        final DBChannelPostMediaItem mediaItem = ChannelPostFactory.createFileMediaItem(moc, post.getLocalId(), channelId, file, metaData);
        // Collections.singletonList is immutable, unlike the lists most sibling compose classes
        // return, so callers must not add to or remove from this result.
        return Collections.singletonList(new ChannelPostData(post, mediaItem));
    }
}
