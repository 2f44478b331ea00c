/*
 * Turns a list of images into channel posts, one post per image in list order. Each post is
 * created with the item's name and paired with a media item for the item's file. The same maxWidth
 * and maxHeight bounds are passed to the factory for every image.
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
public class ImageComposeData extends ChannelComposeData {

    private List<Item> items;
    private int maxWidth;
    private int maxHeight;

    public ImageComposeData(String channelId, List<Item> items, int maxWidth, int maxHeight) {
        super(channelId);
        this.items = items;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        List<ChannelPostData> posts = new ArrayList<>();

        // The result follows the order of the items list; an empty list gives an empty result,
        // while a null list would throw here.
        for (final Item item : items) {
            final DBChannelPost post = ChannelPostFactory.createImagePost(moc, channelId, item.name);
            final DBChannelPostMediaItem mediaItem = ChannelPostFactory.createImageMediaItem(
                    moc, post.getLocalId(), channelId, item.file, maxWidth, maxHeight);

            posts.add(new ChannelPostData(post, mediaItem));
        }
        return posts;
    }

    /**
     * One image to post: the name is passed when the post is created, and the file backs its media
     * item.
     */
    public static class Item {
        String name;
        File file;

        public Item(String name, File file) {
            this.name = name;
            this.file = file;
        }
    }


}
