/*
 * Turns a list of videos into channel posts, one post and one media item per Item, kept in list
 * order. Every media item gets the shared maxLength and the item's own keepAudio flag. An empty
 * list yields no posts.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class VideoComposeData extends ChannelComposeData {

    private List<Item> items;
    private int maxLength;

    public VideoComposeData(String channelId, List<Item> items, int maxLength) {
        super(channelId);
        this.items = items;
        this.maxLength = maxLength;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        List<ChannelPostData> posts = new ArrayList<>();

        for (final Item item : items) {
            final DBChannelPost post = ChannelPostFactory.createVideoPost(moc, channelId, item.name);
            // The media item is linked to its post through post.getLocalId(), so the post has to
            // be created first in each pass of the loop.
            final DBChannelPostMediaItem mediaItem = ChannelPostFactory.createVideoMediaItem(moc, post.getLocalId(), channelId, item.file, maxLength, item.keepAudio);

            posts.add(new ChannelPostData(post, mediaItem));
        }
        return posts;
    }

    /**
     * One video to post. Because keepAudio is stored per item, each video in a batch can set it
     * differently, while maxLength is shared by the whole batch.
     */
    public static class Item {
        String name;
        File file;
        boolean keepAudio;

        public Item(String name, File file, boolean keepAudio) {
            this.name = name;
            this.file = file;
            this.keepAudio = keepAudio;
        }
    }


}
