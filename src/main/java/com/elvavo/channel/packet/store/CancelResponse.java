/*
 * Store response to a cancel with no fields of its own; toString shows only the inherited
 * requestId.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "CancelResponse")
public class CancelResponse extends StoreResponse {

	private static final long serialVersionUID = 3401082782415931099L;

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.toString();
	}
}
