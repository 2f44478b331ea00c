/*
 * Store request asking to apply one transaction, named by transactionId. StoreFrontIQ serializes
 * it to JSON with Jackson, and @JsonTypeName registers the ApplyRequest type name.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "ApplyRequest")
public class ApplyRequest extends StoreRequest {

	private static final long serialVersionUID = -6991152732265788498L;

	protected String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public String toString() {
		// Prints only requestId and transactionId, leaving out the other inherited request fields.
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("transactionId", transactionId)
				.toString();
	}
}
