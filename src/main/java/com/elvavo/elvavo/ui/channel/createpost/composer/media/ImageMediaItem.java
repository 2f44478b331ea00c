package com.elvavo.elvavo.ui.channel.createpost.composer.media;

import java.io.File;

/**
 * Adds nothing beyond the file, media type and size passed to MediaItem.
 */
public class ImageMediaItem extends MediaItem {

    public ImageMediaItem(File file, String mediaType, int width, int height) {
        super(file, mediaType, width, height);
    }
}
