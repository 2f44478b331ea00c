package com.elvavo.elvavo.utils.image;

/**
 * Drives both the placeholder choice and the display path in the cover holder.
 */
public enum ImageHolderFactory$Cover$Type {
    MY, // Current user's cover
    ELVAVO, // Elvavo user
    SOCIAL,
    NATIVE, // User from local contact, has no cover
    SUGGESTED_PROFILE, // From profile suggestion
    GROUP // For group chat-room cover
    ;
}
