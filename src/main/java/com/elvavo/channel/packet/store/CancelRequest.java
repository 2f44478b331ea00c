/*
 * Store request that cancels the transaction named by transactionId. It carries nothing beyond the
 * inherited fields, and toString shows only requestId and transactionId.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "CancelRequest")
public class CancelRequest extends StoreRequest {

	private static final long serialVersionUID = -6493770423659431726L;

	protected String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("transactionId", transactionId)
				.toString();
	}
}
