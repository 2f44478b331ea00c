/*
 * Carries the result of a room task load: a list of item ids beside the media session queue items.
 * Item pairs one media id with its queue item for single-item updates sent through
 * DataListener.onItemUpdated. The constructor stores both lists as passed, so they stay shared
 * with the caller.
 */
package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

public class TaskData {
    public final ArrayList<String> itemIds;
    public final List<MediaSessionCompat.QueueItem> queueItems;

    public TaskData(ArrayList<String> itemIds, List<MediaSessionCompat.QueueItem> queueItems) {
        this.itemIds = itemIds;
        this.queueItems = queueItems;
    }

    public static class Item {
        public final String mediaId;
        public final MediaSessionCompat.QueueItem queueItem;

        public Item(String mediaId, MediaSessionCompat.QueueItem queueItem) {
            this.mediaId = mediaId;
            this.queueItem = queueItem;
        }
    }
}
