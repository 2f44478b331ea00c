package com.elvavo.elvavo.ui.channel.createpost.composer.media;

import java.io.File;

public class VideoMediaItem extends MediaItem {

    private long durationMs;
    private boolean looping;
    /**
     * durationMs is in milliseconds; the constructor leaves looping at its default of false.
     */
    public VideoMediaItem(File file, String mediaType, long durationMs, int width, int height) {
        super(file, mediaType, width, height);
        this.durationMs = durationMs;
    }

    public boolean isLooping() {
        return looping;
    }
}
