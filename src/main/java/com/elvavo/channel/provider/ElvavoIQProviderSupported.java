/*
 * Lists each IQ child element, as a name and namespace pair, that ElvavoIQProvider is registered
 * for, plus NONE as the fallback for anything else. findByNameAndNamespace turns a parser's
 * current element back into one of these members, which is how the provider picks its branch.
 */
package com.elvavo.channel.provider;

import com.elvavo.channel.packet.ElvavoBlockIQ;

/**
 * Possible responses from message server when conducting XMPP-ElvaVoProtocol IQ query
 */
public enum ElvavoIQProviderSupported {
    /**
     * Names repeat across members (seven use "query", three use "pubsub"), so only the namespace
     * tells them apart.
     */
    GROUP_CREATE("create", "urn:elvavo:group"),
    MEMBERSHIP("membership", "urn:elvavo:group"),
    GROUP_QUERY("query", "urn:elvavo:group"),
    GROUP_VERSION("group", "jabber:client"),
    PUBSUB("pubsub", "http://jabber.org/protocol/pubsub"),
    PUBSUB_OWNER("pubsub", "http://jabber.org/protocol/pubsub#owner"),
    QUERY_DISCO_INFO("query", "http://jabber.org/protocol/disco#info"),
    QUERY_DISCO_ITEMS("query", "http://jabber.org/protocol/disco#items"),
    ELVAVO_SEARCH_QUERY("query", "elvavo:iq:search"),
    JABBER_SEARCH_QUERY("query", "jabber:iq:search"),
    POST_METADATA("pubsub", "http://jabber.org/protocol/pubsub#postmetadata"),
    FILETRANSFER_ALLOCATE("allocate", "urn:elvavo:filesharing"),
    RPC_QUERY("query", "urn:elvavo:rpc"),
    /**
     * These names come from BlockType constants, so they stay equal to the block type names
     * ElvavoBlockIQ reports.
     */
    BLOCK_USER(ElvavoBlockIQ.BlockType.block.name(), "urn:xmpp:blocking"),
    UNBLOCK_USER(ElvavoBlockIQ.BlockType.unblock.name(), "urn:xmpp:blocking"),
    BLOCKLIST(ElvavoBlockIQ.BlockType.blocklist.name(), "urn:xmpp:blocking"),
    XMPP_LAST("query", "jabber:iq:last"),
    /**
     * Returned when nothing matches; registerAll still registers this pair.
     */
    NONE("none", "urn:elvavo:nothing"),
    ;

    private String name;
    private String namespace;

    ElvavoIQProviderSupported(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return this.name;
    }

    public String getNamespace() {
        return this.namespace;
    }

    /**
     * Compares both parts ignoring case and returns the first match in declaration order; a null
     * name or namespace matches nothing, so the result is NONE, never null.
     */
    public static ElvavoIQProviderSupported findByNameAndNamespace(String name, String namespace) {
        for (ElvavoIQProviderSupported provider : values()) {
            if (provider.getName().equalsIgnoreCase(name) && provider.getNamespace().equalsIgnoreCase(namespace)) {
                return provider;
            }
        }

        return NONE;
    }
}
