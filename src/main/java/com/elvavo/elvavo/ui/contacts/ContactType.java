/*
 * Contact categories; the enum and its SOCIAL constant are marked deprecated.
 */
package com.elvavo.elvavo.ui.contacts;

@Deprecated
public enum ContactType {
    ELVAVO,
    ELVAVO_CHAT,
    ELVAVO_GROUP_CHAT,
    NATIVE,
    @Deprecated
    SOCIAL,
    CHANNEL
}
