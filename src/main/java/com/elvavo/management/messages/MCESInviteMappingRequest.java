package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * Tells the credit service which invite brought the user in, so the inviter can be credited.
 */
@JsonTypeName("InviteMappingRequest")
public class MCESInviteMappingRequest extends MCESRequest {

    private static final long serialVersionUID = 588901722442738027L;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .toString();
    }
}
