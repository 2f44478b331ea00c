/*
 * Store response to a claim, holding a ServerApplying record, the same record type the apply
 * responses return. toString shows only that record and requestId.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.channel.packet.store.dto.ServerApplying;

@JsonTypeName(value = "ClaimResponse")
public class ClaimResponse extends StoreResponse {

	private static final long serialVersionUID = -5050038784847969343L;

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
