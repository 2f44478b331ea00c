package com.elvavo.elvavo.utils.image;

/**
 * Where a chat member comes from, which decides how its avatar is found: NULL for a member not
 * (yet) known, FACEBOOK for a Facebook friend.
 */
public enum MemberType {
    NULL,
    FACEBOOK
}
