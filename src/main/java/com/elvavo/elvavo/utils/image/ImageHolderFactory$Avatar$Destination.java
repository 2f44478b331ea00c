package com.elvavo.elvavo.utils.image;

/**
 * The BLOCKED_ constants must stay in sync with isBlocked in the avatar holder.
 */
enum ImageHolderFactory$Avatar$Destination {
    FREE_CHAT_AVATAR,
    GROUP_CHAT_AVATAR,
    CHANNEL_LOCAL_AVATAR,
    CALL_PARTICIPANT,
    FREE_HIGHLIGHTED_CALL,
    ELVAVO_CONTACT,
    BLOCKED_ELVAVO_CONTACT,
    @Deprecated SOCIAL_CONTACT,
    @Deprecated BLOCKED_SOCIAL_CONTACT,
    NATIVE_CONTACT,
    BLOCKED_NATIVE_CONTACT,
    CHAT_MEMBER_AVATAR,
    CHANNEL_MEMBER_AVATAR,
    GROUP_MEMBER_AVATAR,
    SYSTEM,
    SUGGESTED_FRIEND, // Suggested profiles
    PROFILE,
    ON_HOLD_AVATAR
}
