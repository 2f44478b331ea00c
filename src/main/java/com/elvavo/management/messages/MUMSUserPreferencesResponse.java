/*
 * Returns a collection of preference attributes as the JSON message UserPreferencesResponse, and
 * prints them with the requestId inherited from MUMSResponse.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSPreferenceAttribute;

import java.util.Collection;

@JsonTypeName("UserPreferencesResponse")
public class MUMSUserPreferencesResponse extends MUMSResponse {

	private static final long serialVersionUID = -5798642660517798191L;
	
	/**
	 * Null until setAttributes is called; the setter keeps the collection reference it is given.
	 */
	private Collection<MUMSPreferenceAttribute> attributes;

	public Collection<MUMSPreferenceAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection<MUMSPreferenceAttribute> attributes) {
		this.attributes = attributes;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("attributes", attributes)
				.add("requestId", requestId)
    			.toString();
	}
	
}
