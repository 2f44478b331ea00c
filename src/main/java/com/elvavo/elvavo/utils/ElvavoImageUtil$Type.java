package com.elvavo.elvavo.utils;

/**
 * The fetch path SINRunnableNativeElvavo.run takes for a configured task.
 */
enum ElvavoImageUtil$Type {
    SINP_FROM_CONTACTID,
    SINP_FROM_JID,
    SINO,
    SIURI,
    SIMO;
}
