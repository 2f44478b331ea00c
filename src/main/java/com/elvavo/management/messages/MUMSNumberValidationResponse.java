/*
 * Reply tagged NumberValidationResponse. It carries its own validationRequestId next to the
 * inherited requestId, plus an ordered List of MUMSAttribute.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSAttribute;

import java.util.List;

@JsonTypeName("NumberValidationResponse")
public class MUMSNumberValidationResponse extends MUMSResponse {
    
    private static final long serialVersionUID = -2222340457313877017L;

    /**
     * A separate id from the inherited requestId; toString prints both.
     */
    private String validationRequestId;
    
    /**
     * Declared as a List, so the order of a JSON array is kept when Jackson reads it into this
     * field.
     */
    private List<MUMSAttribute> attributes;

    public String getValidationRequestId() {
        return validationRequestId;
    }

    public void setValidationRequestId(String validationRequestId) {
        this.validationRequestId = validationRequestId;
    }

    public List<MUMSAttribute> getAttributes() {
        return attributes;
    }

    /**
     * The list is stored by reference; null unless set.
     */
    public void setAttributes(List<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("validationRequestId", this.validationRequestId)
                .add("requestId", this.requestId)
                .add("attributes", this.attributes)
                .toString();
    }
}
