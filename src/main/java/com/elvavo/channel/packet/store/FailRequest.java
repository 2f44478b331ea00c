/*
 * Store request that marks the transaction named by transactionId as failed, with a free-text
 * reason. Both are plain strings, neither is checked here, and toString lists them with requestId.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "FailRequest")
public class FailRequest extends StoreRequest {

	private static final long serialVersionUID = 6373137108226142239L;

	protected String transactionId;
	protected String reason;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("transactionId", transactionId)
				.add("reason", reason)
				.toString();
	}
}
