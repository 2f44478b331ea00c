/*
 * A bean read from a MUSS reply when the caller names this class. It adds one field, the matched
 * user's details, to the inherited requestId.
 */
package com.elvavo.management.messages;

import com.elvavo.management.messages.dto.UserDetails;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * The user matching the search; result is null when nobody matched.
 */
@JsonTypeName("FindSingleUserResponse")
public class MUSSFindSingleUserResponse extends MUSSResponse {

    private static final long serialVersionUID = 952924430847536552L;

    /**
     * Callers must check for null before use, since a search with no match leaves it unset.
     */
    private UserDetails result;

    public UserDetails getResult() {
        return result;
    }

    public void setResult(UserDetails result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("result", result)
                .toString();
    }
}
