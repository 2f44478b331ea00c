package com.elvavo.elvavo.notification;

/**
 * Lock-screen visibility for an item. The builder uses DEFAULT unless told otherwise.
 */
public enum NotificationItem$PreviewScreen {
    /**
     * This item should never show in lock screen
     */
    NEVER,

    /**
     * This item should always show in lock screen
     */
    ALWAYS,

    /**
     * Use the default behaviour
     */
    DEFAULT
}
