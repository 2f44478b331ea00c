/*
 * A reply with no fields of its own: only the inherited requestId, which links it to the request.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * The recommendation is removed; it carries nothing else.
 */
@JsonTypeName("RemoveRecommendationResponse")
public class MUSSRemoveRecommendationResponse extends MUSSResponse {

    private static final long serialVersionUID = 4316626804498157335L;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .toString();
    }
}
