/*
 * Turns typed text into one message post in the given context. Unlike the media compose classes it
 * makes no media item, so the ChannelPostData wraps the post alone and is the only entry of the
 * returned list.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.google.common.collect.Lists;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class TextComposeData extends ChannelComposeData {

    private String text;

    public TextComposeData(String channelId, String text) {
        super(channelId);
        this.text = text;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        return Lists.newArrayList(new ChannelPostData(ChannelPostFactory.createMessagePost(moc, channelId, text)));
    }
}
