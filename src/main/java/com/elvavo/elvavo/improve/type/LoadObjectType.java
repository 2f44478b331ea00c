/*
 * Names the object kinds to load: chat rooms, call logs, rooms, channels and four contact groups.
 */
package com.elvavo.elvavo.improve.type;

public enum LoadObjectType {
    CHAT_ROOM,
    CALL_LOG,
    ROOM,
    CHANNEL,
    ENTIRE_CONTACT,
    ELVAVO_CONTACT,
    BLOCKED_CONTACT,
    NATIVE_CONTACT;
}
