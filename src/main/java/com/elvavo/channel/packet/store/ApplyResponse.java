/*
 * Store response to an apply, holding a ServerApplying record next to the inherited requestId. It
 * is registered under the Jackson type name ApplyResponse, and toString shows just those two
 * values.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.channel.packet.store.dto.ServerApplying;

@JsonTypeName(value = "ApplyResponse")
public class ApplyResponse extends StoreResponse {

	private static final long serialVersionUID = -7596623342658594328L;

	protected ServerApplying applying;

	public ServerApplying getApplying() {
		return applying;
	}

	public void setApplying(ServerApplying applying) {
		this.applying = applying;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("applying", applying)
				.toString();
	}
}
