package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A server the app is allocated: its kind (type, the name of a Type), address, port (a string) and
 * protocol such as xmpp, xmpps, http, https or sips. Its priority travels as the attribute
 * com.elvavo.resource.priority with the name of a Priority.
 */
@KeepPublicClassMembers
public class MUMSInstanceAllocation implements Serializable {

    private static final long serialVersionUID = 1707172512171950937L;

    private String type;
    private String host;
    private String port;
    private String protocol;
    private Collection<MUMSAttribute> attributes;
    private Long expiration;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Collection<MUMSAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * The kinds of allocated servers; getName() is the value of the type field.
     */
    public enum Type {
        IM,
        FS,
        SBC,
        SBC_PUSH,
        ZALNOMEX;

        public String getName() {
            return name();
        }
    }

    /**
     * MAIN is tried first, then FALLBACK.
     */
    public enum Priority {
        MAIN,
        FALLBACK
    }

    /**
     * When the allocation expires (ms since the epoch); null when it does not.
     */
    public Long getExpiration() {
        return expiration;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("host", host)
                .add("port", port)
                .add("protocol", protocol)
                .add("attributes", attributes)
                .add("expiration", expiration)
                .toString();
    }
}
