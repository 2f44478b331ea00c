/*
 * Store request for the details of a single item, named by identifier. toString prints the
 * identifier together with the inherited context fields.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName(value = "GetItemDetailsRequest")
public class GetItemDetailsRequest extends StoreRequest {

	private static final long serialVersionUID = -549222534045578326L;

	/**
	 * Sent as given; a null or empty identifier is not rejected here.
	 */
	protected String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("applicationKey", applicationKey)
				.add("language", language)
				.add("username", username)
				.add("carrierName", carrierName)
				.add("identifier", identifier)
				.toString();
	}
}
