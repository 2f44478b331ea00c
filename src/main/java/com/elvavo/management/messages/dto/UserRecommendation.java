/*
 * Describes one suggested user: a username and carrier name, an enum reason, verified and promoted
 * flags, free-text additional information and profile attributes. Every field is set and read
 * through plain accessors with no validation. toString prints all seven fields.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A user the server suggests adding as a friend, with why (reason) and the profile attributes the
 * user shares.
 */
@KeepPublicClassMembers
public class UserRecommendation implements Serializable {

    private static final long serialVersionUID = 3252008638662750441L;

    private String username;
    private String carrierName;
    /**
     * Null until set; unlike the two booleans, it has no default.
     */
    private Reason reason;
    private boolean verified;
    /**
     * Kept apart from reason, so an instance can be promoted while reason holds another constant,
     * or carry PROMOTED while this flag is false. Nothing here keeps the two in step.
     */
    private boolean promoted;
    /**
     * Free text with no format defined here; null when never set.
     */
    private String additionalInformation;
    private Collection<MUMSAttribute> attributes;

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

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public Collection<MUMSAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Why the user is suggested; stored by name with the suggested profile.
     */
    public enum Reason {
        /**
         * The constant names make up the stored form. Renaming or removing one breaks reading back
         * values saved under the old name, while adding a new constant keeps old values readable.
         */
        ADDRESS_BOOK,
        MUTUAL_FRIENDS,
        SOCIAL_NETWORK,
        PROMOTED
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("reason", reason)
                .add("verified", verified)
                .add("promoted", promoted)
                .add("additionalInformation", additionalInformation)
                .add("attributes", attributes)
                .toString();
    }
}
