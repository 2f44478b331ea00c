package com.elvavo.channel.packet.channelchat;

/**
 * Chooses which anchor element a page or update query writes. NONE writes no anchor.
 */
public enum ChannelMessageRetrieveRequest$QueryDirection {
    BEFORE,
    AFTER,
    UPDATES_BEFORE,
    UPDATES_AFTER,
    NONE,
}
