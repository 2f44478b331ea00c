package com.elvavo.elvavo.mediagallery.loader;

/**
 * Called after a new cursor has been queried; sender is the reloaded source.
 */
public interface AbstractMedia$OnMediaReadyListener {
        void onMediaReady(AbstractMedia sender);
    }
