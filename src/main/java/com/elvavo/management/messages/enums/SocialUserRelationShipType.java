package com.elvavo.management.messages.enums;

/**
 * The relationship a social relationship request asks for.
 */
public enum SocialUserRelationShipType {
    FRIEND,
    FOLLOW
}
