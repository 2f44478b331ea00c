/*
 * Names the other party of a social relationship request by a social network id and a username and
 * carrier name pair. Nothing here requires any of the three, so a caller sets whichever identify
 * the target. The fields are plain strings with direct accessors, and toString prints all three.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The target of a social relationship request.
 */
@KeepPublicClassMembers
public class MUMSSocialUserContact implements Serializable {

    private static final long serialVersionUID = 1378814598601133991L;

    /**
     * The target's identifier on the social network, kept as an opaque string.
     */
    private String socialId;
    private String username;
    private String carrierName;

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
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

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("socialId", socialId)
                .add("username", username)
                .add("carrierName", carrierName)
                .toString();
    }
}
