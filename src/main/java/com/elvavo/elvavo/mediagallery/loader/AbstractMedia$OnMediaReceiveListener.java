package com.elvavo.elvavo.mediagallery.loader;

import com.elvavo.elvavo.mediagallery.adapter.MediaItem;

import java.util.List;

/**
 * Receives the items read for one requested range; the list may be empty.
 */
public interface AbstractMedia$OnMediaReceiveListener {
        void onMediaReceived(List<MediaItem> items);
    }
