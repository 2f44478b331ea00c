package com.elvavo.elvavo.ui.channel.createpost.composer.data;

/**
 * Presents data of composing an web video post.
 */
public abstract class WebVideoComposeData extends ChannelComposeData {

    /**
     * Only forwards the post text to ChannelComposeData; this class adds no state.
     */
    public WebVideoComposeData(String text) {
        super(text);
    }

}
