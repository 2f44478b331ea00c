/*
 * A request with no fields of its own. The account comes from the inherited fields, and the
 * "@type" name alone tells the server what to do.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * Deactivates the account named by the inherited username and carrierName.
 */
@JsonTypeName("UserDeactivationRequest")
public class MUMSUserDeactivationRequest extends MUMSRequest {

    private static final long serialVersionUID = 1809786670517356713L;

    /**
     * Prints only the five inherited fields, since there are none of its own.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("deviceId", deviceId)
                .add("applicationKey", applicationKey)
                .toString();
    }
}
