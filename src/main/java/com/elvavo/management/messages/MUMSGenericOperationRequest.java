/*
 * Request that names an operation by string and passes its arguments as a collection of
 * MUMSAttribute, on top of the fields inherited from MUMSRequest. Unlike most requests here it
 * carries no @JsonTypeName annotation.
 */
package com.elvavo.management.messages;

import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSAttribute;

import java.util.Collection;

public class MUMSGenericOperationRequest extends MUMSRequest {
    private static final long serialVersionUID = 8522014652723012979L;
    
    private String operationName;
    /**
     * Held by reference as passed in; null unless set, and no ordering is implied by Collection.
     */
    private Collection<MUMSAttribute> attributes;
    
    public String getOperationName() {
        return operationName;
    }
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
    public Collection<MUMSAttribute> getAttributes() {
        return attributes;
    }
    public void setAttributes(Collection<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }
    
    @Override
    public String toString() {
        // The attributes print through the collection's own toString, so what each element shows
        // depends on MUMSAttribute.
        return MoreObjects.toStringHelper(this)
                .add("deviceId", this.deviceId)
                .add("username", this.username)
                .add("carrierName", this.carrierName)
                .add("requestId", this.requestId)
                .add("operationName", this.operationName)
                .add("attributes", this.attributes)
                .toString();
    }
}
