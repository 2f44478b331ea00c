/*
 * A request bean carrying the user's profile attributes as a collection of name/value pairs. The
 * inherited fields name the user and device, and the type name is written as "@type".
 */
package com.elvavo.management.messages;

import com.elvavo.management.messages.dto.MUMSAttribute;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import java.util.Collection;

/**
 * Replaces the given profile attributes of the user.
 */
@JsonTypeName("UpdateUserProfileRequest")
public class MUMSUpdateUserProfileRequest extends MUMSRequest {

    private static final long serialVersionUID = 4111863656609344533L;

    /**
     * Held as given, not copied: changes to the passed collection after setUserProfile show up
     * when the request is written or printed.
     */
    private Collection<MUMSAttribute> userProfile;

    public Collection<MUMSAttribute> getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(Collection<MUMSAttribute> userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("deviceId", deviceId)
                .add("applicationKey", applicationKey)
                .add("userProfile", userProfile)
                .toString();
    }
}
