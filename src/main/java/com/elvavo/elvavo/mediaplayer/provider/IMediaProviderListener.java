package com.elvavo.elvavo.mediaplayer.provider;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

/**
 * Queue changes a provider reports to its player, always on the main thread.
 */
public interface IMediaProviderListener {

    /** The first queue after the listener was set. */
    void onQueueLoaded(List<MediaSessionCompat.QueueItem> queue);

    /** The whole queue was reloaded (new parameters or filter). */
    void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue);

    /** A known item changed and stays at destIdx. */
    void onItemInserted(MediaSessionCompat.QueueItem item, int destIdx);

    /** A new item was put at the front of the queue. */
    void onItemAdded(MediaSessionCompat.QueueItem item);

    /** The item at this index was removed. */
    void onIndexChanged(int index);

    /** The source is gone (room cleared or left, last item removed). */
    void onProviderReset();
}
