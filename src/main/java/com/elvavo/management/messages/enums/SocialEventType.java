package com.elvavo.management.messages.enums;

/**
 * The event a social share announces.
 */
public enum SocialEventType {
    JOINED,
    INVITE,
    SHARE
}
