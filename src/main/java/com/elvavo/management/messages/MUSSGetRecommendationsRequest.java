/*
 * A request with no fields of its own. The type name and the inherited username and carrierName
 * are all the server gets to pick suggestions.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * Asks for users the server suggests the inherited user should add.
 */
@JsonTypeName("GetRecommendationsRequest")
public class MUSSGetRecommendationsRequest extends MUSSRequest {

    private static final long serialVersionUID = 75642349151874251L;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .toString();
    }
}
