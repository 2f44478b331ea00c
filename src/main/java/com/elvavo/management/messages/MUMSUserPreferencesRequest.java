/*
 * Carries a user's preference attributes as the JSON message UserPreferencesRequest, alongside the
 * requestId, username and carrierName inherited from MUMSRequest.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSPreferenceAttribute;

import java.util.Collection;

@JsonTypeName("UserPreferencesRequest")
public class MUMSUserPreferencesRequest extends MUMSRequest {
	private static final long serialVersionUID = -4238861904664851517L;
	
	private Collection<MUMSPreferenceAttribute> attributes;
	@JsonIgnore
	private String respondTo;

	public String getRespondTo() {
		return respondTo;
	}

	public void setRespondTo(String respondTo) {
		this.respondTo = respondTo;
	}

	public Collection<MUMSPreferenceAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection<MUMSPreferenceAttribute> attributes) {
		this.attributes = attributes;
	}
	
	@Override
	public String toString() {
		// Prints the inherited username under the label userName, so log searches must use that
		// spelling.
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
    			.add("attributes", attributes)
    			.add("userName", username)
    			.add("carrierName", carrierName)
    			.toString();
	}

}
