/*
 * Lists the XML elements a message can carry, each as an element name paired with its namespace.
 * Some names recur under different namespaces, such as "received" for client and server receipts
 * and "request" likewise, so only the pair identifies an element. findByNameAndNamespace maps a
 * parsed element back to its constant and falls back to NONE.
 */
package com.elvavo.chat;

public enum MessageElementType
{
    TAGS("tags", "urn:elvavo"),
    CLIENT_RECEIPT("received", "urn:xmpp:receipts"),
    SERVER_RECEIPT("received", "urn:elvavo:receipts:server"),
    DISPLAYED_RECEIPT("displayed", "urn:elvavo:receipts"),
    SMS_RECEIPT("receipt", "urn:elvavo:sms"),
    CLIENT_REQUEST("request", "urn:xmpp:receipts"),
    SERVER_REQUEST("request", "urn:elvavo:receipts:server"),
    ELVAVO_IDENTITY("identity", "urn:elvavo:identity"),
    ELVAVO_ADDRESSES("addresses", "http://jabber.org/protocol/address"),
    XMPP_DELAY("delay", "urn:xmpp:delay"),
    XMPP_GEOLOC("geoloc", "http://jabber.org/protocol/geoloc"),
    XMPP_NICK("nick", "http://jabber.org/protocol/nick"),
    MESSAGE_RECORD("record", "urn:xmpp:record"),
    MESSAGE_THEME("theme", "urn:elvavo:theme"),
    CHATSTATES_ACTIVE("active", "http://jabber.org/protocol/chatstates"),
    CHATSTATES_COMPOSING("composing", "http://jabber.org/protocol/chatstates"),
    CHATSTATES_PAUSED("paused", "http://jabber.org/protocol/chatstates"),
    CHATSTATES_INACTIVE("inactive", "http://jabber.org/protocol/chatstates"),
    CHATSTATES_GONE("gone", "http://jabber.org/protocol/chatstates"),
    GROUP_JOINED("joined", "urn:elvavo:group"),
    GROUP_INVITE("invite", "urn:elvavo:group"),
    GROUP_LEAVE("leave", "urn:elvavo:group"),
    GROUP_LEFT("left", "urn:elvavo:group"),
    GROUP_KICK("kick", "urn:elvavo:group"),
    GROUP_PROPERTIES("properties", "urn:elvavo:group"),
    GROUP_ROLES("roles", "urn:elvavo:group"),
    GROUP("group", "jabber:client"),
    EMBEDDED_DATA("data", "urn:xmpp:bob"),
    EMBEDDED_FILE("file", "urn:elvavo:filesharing"),
    EPHEMERAL("ephemeral", "urn:elvavo:ephemeral"),
    FEATURE("f", "urn:elvavo:feature"),
    UNSUPPORTED("unsupported", "urn:elvavo:feature"),
    RESOURCE("resource", "urn:elvavo:resource"),
    EVENT("event", "http://jabber.org/protocol/pubsub#event"),
    NONE("none", "urn:elvavo:nothing_happened"),
    REPLACE_MESSAGE("replace", "urn:xmpp:message-correct:0"),
    RETRACT_MESSAGE("retract", "urn:xmpp:message-retract:0"),
    FORWARD_MESSAGE("forwarded", "urn:xmpp:forward:0");

    private String elementName;
    private String namespace;

    private MessageElementType(String elementName, String namespace)
    {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String getName()
    {
        return elementName;
    }

    public String getNamespace()
    {
        return namespace;
    }

    /**
     * Compares both name and namespace ignoring case and returns the first match in declaration
     * order. Example: ("received", "urn:elvavo:receipts:server") gives SERVER_RECEIPT, while
     * ("received", "urn:elvavo") gives NONE. A null name or namespace matches nothing and also
     * yields NONE.
     */
    public static MessageElementType findByNameAndNamespace(String name, String namespace)
    {
        for (MessageElementType tag : MessageElementType.values())
        {
            if (tag.getName().equalsIgnoreCase(name) && tag.getNamespace().equalsIgnoreCase(namespace))
            {
                return tag;
            }
        }

        return NONE;
    }
}
