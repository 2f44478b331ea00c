/*
 * Lists six constants naming loadable object kinds, from chat rooms to native contacts.
 */
package com.elvavo.elvavo.improve;

public enum LoadObjectType {
    CHAT_ROOM,
    CALL_LOG,
    CHANNEL,
    ENTIRE_CONTACT,
    ELVAVO_CONTACT,
    NATIVE_CONTACT;
}
