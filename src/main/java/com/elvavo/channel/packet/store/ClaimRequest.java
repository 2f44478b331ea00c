/*
 * Store request that claims the transaction named by transactionId, optionally with extra string
 * attributes.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

import java.util.Map;

@JsonTypeName(value = "ClaimRequest")
public class ClaimRequest extends StoreRequest {

	private static final long serialVersionUID = 4883168368059161951L;

	protected String transactionId;
	/**
	 * Written as a JSON object; stays null unless a caller sets it, and no entries are checked
	 * here.
	 */
	protected Map<String, String> attributes;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public String toString() {
		// Includes the inherited context fields as well, matching the checkout request's output.
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("applicationKey", applicationKey)
				.add("language", language)
				.add("username", username)
				.add("carrierName", carrierName)
				.add("transactionId", transactionId)
				.add("attributes", attributes)
				.toString();
	}
}
