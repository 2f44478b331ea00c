package com.elvavo.elvavo.mediagallery.loader;

/**
 * Receives the cursor row index found for a requested item.
 */
public interface AbstractMedia$OnMediaPositionListener {
        void onPositionFound(int position);
    }
