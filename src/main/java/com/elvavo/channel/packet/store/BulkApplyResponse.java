/*
 * Store response to a bulk apply, carrying its ServerApplying records as a Set next to the
 * inherited requestId. The field stays null until set, unlike the list fields of the catalogue
 * responses, which start empty.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.channel.packet.store.dto.ServerApplying;

import java.util.Set;

@JsonTypeName(value = "BulkApplyResponse")
public class BulkApplyResponse extends StoreResponse {

	private static final long serialVersionUID = 8200148931274071687L;

	protected Set<ServerApplying> applyings;

	public Set<ServerApplying> getApplyings() {
		return applyings;
	}

	public void setApplyings(Set<ServerApplying> applyings) {
		this.applyings = applyings;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("applyings", applyings)
				.toString();
	}
}
