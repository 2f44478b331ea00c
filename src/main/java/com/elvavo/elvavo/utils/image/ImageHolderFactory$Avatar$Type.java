package com.elvavo.elvavo.utils.image;

/**
 * Chooses the avatar placeholder. Only CHANNEL and SYSTEM differ from the default.
 */
public enum ImageHolderFactory$Avatar$Type {
    MY,
    USER_PROFILE,
    NATIVE, // User from local contact
    SOCIAL,
    GROUP,
    CHANNEL,
    SYSTEM, // Avatar image for system accounts
    ALIEN
    ;
}
