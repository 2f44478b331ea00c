/*
 * Translates XMPP names between full and short forms using four pairs of lookup tables, one pair
 * each for elements, attributes, namespaces and attribute values. The constructor fills both
 * tables of a pair from one list of full and short names. Each slim method reads the full-to-short
 * table, and each expand method reads the reverse one. A single shared instance is built when the
 * class loads, and its tables are not changed after the constructor.
 */
package com.elvavo.channel.slim;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.maaii.MaaiiSlimXMPPMap;

/**
 * The slim XMPP names of the Elvavo channel (setting com.elvavo.sdk.xmpp.slim.enabled): short
 * forms of the stanza names, their common attributes, the namespaces the client uses most and the
 * stanza type values. Names not in the table go on the wire unchanged.
 */
public final class ElvavoSlimXMPPMapImpl implements MaaiiSlimXMPPMap {

    private static final ElvavoSlimXMPPMapImpl instance = new ElvavoSlimXMPPMapImpl();

    private final Map<String, String> slimElements = new HashMap<String, String>();
    private final Map<String, String> slimAttributes = new HashMap<String, String>();
    private final Map<String, String> slimNamespaces = new HashMap<String, String>();
    private final Map<String, String> slimValues = new HashMap<String, String>();
    private final Map<String, String> fullElements = new HashMap<String, String>();
    private final Map<String, String> fullAttributes = new HashMap<String, String>();
    private final Map<String, String> fullNamespaces = new HashMap<String, String>();
    private final Map<String, String> fullValues = new HashMap<String, String>();

    private ElvavoSlimXMPPMapImpl() {
        // Short forms repeat across kinds, such as i for the element iq and for the attribute id,
        // which is why each kind keeps its own pair of tables.
        put(slimElements, fullElements, "message", "m", "presence", "p", "iq", "i", "body", "b", "subject", "s",
                "thread", "th", "query", "q", "item", "it", "status", "st", "request", "rq", "received", "rc",
                "nick", "n", "delay", "d", "f", "f");
        put(slimAttributes, fullAttributes, "from", "f", "to", "t", "type", "y", "id", "i", "jid", "j",
                "stamp", "s", "node", "n");
        put(slimNamespaces, fullNamespaces, "jabber:client", "c", "jabber:iq:roster", "r",
                "urn:xmpp:receipts", "x", "urn:elvavo:receipts:server", "es", "urn:elvavo:receipts", "er",
                "urn:elvavo:feature", "ef", "urn:elvavo:group", "eg", "http://jabber.org/protocol/nick", "k",
                "http://jabber.org/protocol/pubsub", "ps", "urn:xmpp:delay", "d", "urn:xmpp:ping", "pg");
        // Within one kind, every short form must be unique. The reverse table keeps only the last
        // full name stored for a short form, so a repeat would expand to the wrong name.
        put(slimValues, fullValues, "chat", "c", "groupchat", "g", "normal", "n", "get", "gt", "set", "st",
                "result", "rs", "error", "er", "available", "av", "unavailable", "ua");
    }

    private static void put(Map<String, String> slim, Map<String, String> full, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // The list must hold full and short names in turns, with an even count. For example,
            // the pair message and m stores message to m in the slim table and m to message in the
            // full table.
            slim.put(pairs[i], pairs[i + 1]);
            full.put(pairs[i + 1], pairs[i]);
        }
    }

    private static String map(Map<String, String> table, String s) {
        // A null name comes back as null without a lookup.
        String mapped = s == null ? null : table.get(s);
        return mapped != null ? mapped : s;
    }

    public static ElvavoSlimXMPPMapImpl getInstance() {
        return instance;
    }

    @Override
    public String slimElement(String name) {
        return map(slimElements, name);
    }

    @Override
    public String expandElement(String name) {
        return map(fullElements, name);
    }

    @Override
    public String slimAttribute(String name) {
        return map(slimAttributes, name);
    }

    @Override
    public String expandAttribute(String name) {
        return map(fullAttributes, name);
    }

    @Override
    public String slimNamespace(String namespace) {
        return map(slimNamespaces, namespace);
    }

    @Override
    public String expandNamespace(String namespace) {
        return map(fullNamespaces, namespace);
    }

    @Override
    public String slimValue(String value) {
        return map(slimValues, value);
    }

    @Override
    public String expandValue(String value) {
        return map(fullValues, value);
    }

    @Override
    public boolean isEmpty() {
        // Always reports the map as holding entries, since the constructor fills every table.
        return false;
    }
}
