package com.elvavo.elvavo.utils.image;

/**
 * Called from loadHolder on whichever thread runs the task.
 */
interface ImageHolderTask$Callback {
    void onHolderReady(ImageHolderFactory$Holder newHolder);
}
