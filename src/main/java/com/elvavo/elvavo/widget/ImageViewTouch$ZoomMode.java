package com.elvavo.elvavo.widget;

/**
 * What pinching may do to an ImageViewTouch: zoom both ways, only zoom out (back towards the
 * fitted picture), or nothing.
 */
public enum ImageViewTouch$ZoomMode {
    ALLOW,
    ALLOW_ONLY_OUT,
    DISABLED
}
