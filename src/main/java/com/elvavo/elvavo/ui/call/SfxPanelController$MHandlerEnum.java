package com.elvavo.elvavo.ui.call;

/**
 * Sent as ordinals in msg.what, so the order of the constants matters.
 */
enum SfxPanelController$MHandlerEnum {
    PROGRESS_FINISHED,
    PROGRESS_ERROR
}
