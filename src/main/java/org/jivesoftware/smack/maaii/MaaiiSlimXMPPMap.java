package org.jivesoftware.smack.maaii;

/**
 * Name map of "slim XMPP": the output stream carries short forms of element names, attribute
 * names, namespaces and attribute values; the expand methods give the full form back. Each
 * method returns its argument unchanged when the map has no entry for it.
 */
public interface MaaiiSlimXMPPMap {

    String slimElement(String name);

    String expandElement(String name);

    String slimAttribute(String name);

    String expandAttribute(String name);

    String slimNamespace(String namespace);

    String expandNamespace(String namespace);

    String slimValue(String value);

    String expandValue(String value);

    /** True when every method returns its argument, so the text can pass unchanged. */
    boolean isEmpty();
}
