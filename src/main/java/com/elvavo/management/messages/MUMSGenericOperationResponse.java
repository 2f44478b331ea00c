/*
 * Reply to a generic operation that returns its results as a collection of MUMSAttribute; like its
 * request it has no @JsonTypeName.
 */
package com.elvavo.management.messages;

import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSAttribute;

import java.util.Collection;

public class MUMSGenericOperationResponse extends MUMSResponse {
    private static final long serialVersionUID = 6331219481465006486L;
    
    /**
     * Null unless set; the collection passed in is kept as is.
     */
    private Collection<MUMSAttribute> attributes;
    
    public Collection<MUMSAttribute> getAttributes() {
        return attributes;
    }
    
    public void setAttributes(Collection<MUMSAttribute> attributes) {
        this.attributes = attributes;
    }
    
    @Override
    public String toString() {
        // requestId is inherited from MUMSResponse and printed ahead of the attributes.
        return MoreObjects.toStringHelper(this)
                .add("requestId", this.requestId)
                .add("attributes", this.attributes)
                .toString();
    }
}
