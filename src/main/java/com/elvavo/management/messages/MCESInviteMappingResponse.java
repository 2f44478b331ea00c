package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * The invite is recorded. Its type name is the key ElvavoIQProvider looks it up by.
 */
@JsonTypeName("MCESInviteMappingResponse")
public class MCESInviteMappingResponse extends MCESResponse {

    private static final long serialVersionUID = 3562049785323870242L;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .toString();
    }
}
