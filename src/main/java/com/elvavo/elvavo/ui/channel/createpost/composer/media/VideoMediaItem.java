package com.elvavo.elvavo.ui.channel.createpost.composer.media;

import com.elvavo.elvavo.ui.channel.createpost.composer.media.ChannelMediaComposer.MediaItem;

import java.io.File;

public class VideoMediaItem extends MediaItem {

    private long durationMs;
    private boolean looping;
    private boolean compressed;
    /**
     * durationMs is in milliseconds; the constructor leaves looping and compressed at their default
     * of false.
     */
    public VideoMediaItem(File file, String caption, long durationMs, int width, int height) {
        super(file, caption, width, height);
        this.durationMs = durationMs;
    }

    public boolean isLooping() {
        return looping;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * Whether the video may be compressed before it is uploaded.
     */
    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
