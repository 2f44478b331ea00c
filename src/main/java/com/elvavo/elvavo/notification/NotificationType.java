/*
 * Categories an update can target; initialize requests ALL at startup.
 */
package com.elvavo.elvavo.notification;

public enum NotificationType {
    ALL,
    MESSAGE,
    CALL_LOG,
    GCM,
    CALL,
    CHANNEL, ;
}
