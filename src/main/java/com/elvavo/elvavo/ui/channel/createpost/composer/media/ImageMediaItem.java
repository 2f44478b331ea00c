package com.elvavo.elvavo.ui.channel.createpost.composer.media;

import com.elvavo.elvavo.ui.channel.createpost.composer.media.ChannelMediaComposer.MediaItem;

import java.io.File;

/**
 * Adds nothing beyond the file, caption and size passed to MediaItem.
 */
public class ImageMediaItem extends MediaItem {

    public ImageMediaItem(File file, String caption, int width, int height) {
        super(file, caption, width, height);
    }
}
