/*
 * Store response to a fail request with no fields of its own; toString prints just the inherited
 * requestId.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "FailResponse")
public class FailResponse extends StoreResponse {

	private static final long serialVersionUID = 5864629242132922303L;

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.toString();
	}
}
