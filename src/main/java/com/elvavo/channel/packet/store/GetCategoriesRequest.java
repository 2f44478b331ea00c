/*
 * Store request for the category list. It adds no fields, so the payload is just the inherited
 * request context, all of which toString prints.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "GetCategoriesRequest")
public class GetCategoriesRequest extends StoreRequest {

    private static final long serialVersionUID = 858467121138975429L;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("applicationKey", applicationKey)
                .add("language", language)
                .add("username", username)
                .add("carrierName", carrierName)
                .toString();
    }
}
