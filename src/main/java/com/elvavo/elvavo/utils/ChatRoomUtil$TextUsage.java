/*
 * Selects buildMessageText's wording: plain preview, sender-named notification, or the caller's
 * default text.
 */
package com.elvavo.elvavo.utils;

public enum ChatRoomUtil$TextUsage {
        Default, Notification, HiddenBodyNotification
    }
