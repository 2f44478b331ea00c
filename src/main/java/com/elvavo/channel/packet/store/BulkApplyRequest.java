/*
 * Store request that applies several transactions at once. The ids are held in a Set, so a
 * repeated id collapses before sending. toString reports only requestId and the id set.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

import java.util.Set;

@JsonTypeName(value = "BulkApplyRequest")
public class BulkApplyRequest extends StoreRequest {

	private static final long serialVersionUID = 3775446592226426620L;

	private Set<String> transactionIds;

	public Set<String> getTransactionIds() {
		return transactionIds;
	}

	public void setTransactionIds(Set<String> transactionIds) {
		this.transactionIds = transactionIds;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("transactionIds", transactionIds)
				.toString();
	}
}
