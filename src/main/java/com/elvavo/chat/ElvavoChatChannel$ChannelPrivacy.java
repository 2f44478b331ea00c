package com.elvavo.chat;

/**
 * Stored by constant name and read back with valueOf, so renaming a constant breaks reading
 * existing values.
 */
public enum ElvavoChatChannel$ChannelPrivacy {
        PUBLIC,
        PRIVATE
    }
