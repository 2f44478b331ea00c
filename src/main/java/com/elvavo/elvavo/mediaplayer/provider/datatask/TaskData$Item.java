package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * One changed queue entry with its media id, as passed to onItemUpdated.
 */
public class TaskData$Item {
    public final String mediaId;
    public final MediaSessionCompat.QueueItem queueItem;

    public TaskData$Item(String mediaId, MediaSessionCompat.QueueItem queueItem) {
        this.mediaId = mediaId;
        this.queueItem = queueItem;
    }
}
