package com.elvavo.channel.packet.channelchat;

/**
 * PARTICULAR builds a pubsub items request, and the other purposes build a paged disco items
 * query.
 */
public enum ChannelMessageRetrieveRequest$QueryPurpose {
    RECENT, PARTICULAR, UPDATES, PAGE_FETCH
}
