package com.elvavo.management.messages.enums;

/**
 * What the server does with a preference attribute sent to it.
 */
public enum AttributeAction {
    SET,
    REMOVE
}
