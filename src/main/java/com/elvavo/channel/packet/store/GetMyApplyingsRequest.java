/*
 * Store request that adds no fields, so the payload is only the inherited request context, all of
 * which toString prints.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "GetMyApplyingsRequest")
public class GetMyApplyingsRequest extends StoreRequest {

	private static final long serialVersionUID = 1267645325699516929L;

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
