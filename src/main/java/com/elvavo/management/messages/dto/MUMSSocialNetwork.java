/*
 * Pairs a social network type with a collection of attributes that carry that network's settings,
 * one instance per network. Both fields are stored and returned by reference through plain
 * accessors, and toString lists them for logs.
 */
package com.elvavo.management.messages.dto;

import com.elvavo.management.messages.enums.SocialNetworkType;
import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A social network the server supports for this app, with its settings.
 */
@KeepPublicClassMembers
public class MUMSSocialNetwork implements Serializable {

    private static final long serialVersionUID = 1558861846860371360L;

    private SocialNetworkType networkType;
    /**
     * Settings travel as MUMSAttribute entries rather than typed fields, so this class does not
     * change when a setting is added. The collection may be null or empty.
     */
    private Collection<MUMSAttribute> attributes;

    public SocialNetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(SocialNetworkType networkType) {
        this.networkType = networkType;
    }

    public Collection<MUMSAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("networkType", networkType)
                .add("attributes", attributes)
                .toString();
    }
}
