package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import java.io.Serializable;

/**
 * Placeholder uri and size of a thumbnail
 */
public class ChannelThumbnailHelper$ThumbnailData implements Serializable {
    private String placeholderUri;
    private int width;
    private int height;

    public ChannelThumbnailHelper$ThumbnailData(String placeholderUri, int width, int height) {
        this.placeholderUri = placeholderUri;
        this.width = width;
        this.height = height;
    }

    /**
     * No size is given, so both medium sizes are 0.
     */
    public ChannelThumbnailHelper$ThumbnailData(String placeholderUri) {
        this(placeholderUri, 0, 0);
    }

    public String getPlaceHolderUri() {
        return placeholderUri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Quarter size, like the quarter-size decode of local images: 800 gives 200, and integer
     * division gives 0 below 4.
     */
    public int getMediumWidth() {
        return width / 4;
    }

    public int getMediumHeight() {
        return height / 4;
    }
}
