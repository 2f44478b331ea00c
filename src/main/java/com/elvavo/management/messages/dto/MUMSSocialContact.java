/*
 * Holds one social network friend: the network's id for the friend, a display name, an optional
 * username and carrier name pair, and an enum that classifies the social user. Accessors read and
 * write the fields directly, with no validation and no defaults. toString renders all five fields
 * for logs.
 */
package com.elvavo.management.messages.dto;

import com.elvavo.management.messages.enums.SocialUserType;
import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A friend on a social network, with the Elvavo account it belongs to if there is one.
 */
@KeepPublicClassMembers
public class MUMSSocialContact implements Serializable {

    private static final long serialVersionUID = 706821105555411684L;

    /**
     * The network's identifier for the friend, kept as an opaque string that this class never
     * parses.
     */
    private String socialId;
    private String name;
    /**
     * Read together with carrierName, as in the other user types of this package. Nothing here
     * requires both to be set or both to be null.
     */
    private String username;
    private String carrierName;
    /**
     * An enum constant, so toString prints its constant name. It is null when never set.
     */
    private SocialUserType socialUserType;

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public SocialUserType getSocialUserType() {
        return socialUserType;
    }

    public void setSocialUserType(SocialUserType socialUserType) {
        this.socialUserType = socialUserType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("socialId", socialId)
                .add("name", name)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("socialUserType", socialUserType)
                .toString();
    }
}
