/*
 * A mutable bean holding one user's profile as answered by the server: a username and carrier
 * name, a collection of profile attributes and a verification flag. Each accessor stores or
 * returns the value as given, with no checks or copying. Any field may be null except verified,
 * which defaults to false. toString prints every field through Guava's MoreObjects helper for
 * logs.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The profile attributes of one user asked for in a GetUserProfileRequest.
 */
@KeepPublicClassMembers
public class MUMSProfileQueryResponse implements Serializable {

    /**
     * Fixes the Java serialization identity of the class; changing it makes instances serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1507168642503391192L;

    private String username;
    private String carrierName;
    /**
     * The setter keeps the caller's reference, so later changes to that collection show through
     * this object.
     */
    private Collection<MUMSAttribute> attributes;
    /**
     * A primitive, so an instance built without setVerified reports false rather than null.
     */
    private boolean verified;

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

    public Collection<MUMSAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Whether the user verified the phone number.
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("attributes", attributes)
                .add("verified", verified)
                .toString();
    }
}
