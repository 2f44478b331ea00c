/*
 * Store response to a checkout carrying a transactionId, the same kind of id that the apply,
 * cancel, claim and fail requests in this package take as input.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "CheckoutResponse")
public class CheckoutResponse extends StoreResponse {

	private static final long serialVersionUID = -1994980614170428794L;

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
