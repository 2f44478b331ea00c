/*
 * Handler message codes, sent by ordinal: deliver to callbacks only, or update an image view.
 */
package com.elvavo.elvavo.utils;

public enum ElvavoImageUtil$DOWHAT {
    DELIVER_BITMAP,
    DELIVER_UPDATEVIEW
}
