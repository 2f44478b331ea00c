/*
 * Store response listing ServerApplying records. Unlike the item and category responses, the list
 * starts as null and its setter accepts null, so readers must handle a missing list.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.channel.packet.store.dto.ServerApplying;

import java.util.List;

@JsonTypeName(value = "GetMyApplyingsResponse")
public class GetMyApplyingsResponse extends StoreResponse {

	private static final long serialVersionUID = -9038850986698000103L;

	protected List<ServerApplying> applyings;

	public List<ServerApplying> getApplyings() {
		return applyings;
	}

	public void setApplyings(List<ServerApplying> applyings) {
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
