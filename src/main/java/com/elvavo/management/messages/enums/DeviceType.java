package com.elvavo.management.messages.enums;

/**
 * The kind of device asking for a social network connection, so the server can pick the matching
 * authentication page.
 */
public enum DeviceType {
    MOBILE,
    TABLET,
    DESKTOP
}
