/*
 * Names a target user by username and carrier as the JSON message RemoveRecommendationRequest,
 * separate from the sender identity inherited from MUSSRequest.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("RemoveRecommendationRequest")
public class MUSSRemoveRecommendationRequest extends MUSSRequest {

	private static final long serialVersionUID = -9188637280270797317L;
	
	private String targetUsername;
	private String targetCarrierName;
	
	public String getTargetUsername() {
		return targetUsername;
	}
	public void setTargetUsername(String targetUsername) {
		this.targetUsername = targetUsername;
	}
	public String getTargetCarrierName() {
		return targetCarrierName;
	}
	public void setTargetCarrierName(String targetCarrierName) {
		this.targetCarrierName = targetCarrierName;
	}
	
	/**
	 * Prints only the target fields, not the sender's requestId, username or carrierName from
	 * MUSSRequest.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
    			.add("targetUsername", targetUsername)
    			.add("targetCarrierName", targetCarrierName)
    			.toString();
	}
}
