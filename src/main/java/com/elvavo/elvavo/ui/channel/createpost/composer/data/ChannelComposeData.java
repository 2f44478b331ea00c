package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.elvavo.chat.ChannelPostData;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public abstract class ChannelComposeData {

    protected String channelId;

    public ChannelComposeData(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Turns the captured input into posts stored through moc; each subclass decides how many posts
     * it makes.
     */
    abstract public List<ChannelPostData> createPosts(ManagedObjectContext moc);
}
