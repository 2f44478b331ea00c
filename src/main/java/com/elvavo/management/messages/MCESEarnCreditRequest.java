/*
 * Request to earn credit for an EarnCreditReason, with optional string key/value pairs in
 * customData. The type name EarnCreditRequest matches the entry in MCESRequest's subtype list,
 * which lets Jackson pick this class from the @type property.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.EarnCreditReason;

import java.util.Map;

@JsonTypeName("EarnCreditRequest")
public class MCESEarnCreditRequest extends MCESRequest {

	private static final long serialVersionUID = -8284857959678954415L;
	
	private EarnCreditReason earnReason;
	/**
	 * Kept by reference as passed to the setter; null unless set.
	 */
	private Map<String, String> customData;

	public EarnCreditReason getEarnReason() {
		return earnReason;
	}

	public void setEarnReason(EarnCreditReason earnReason) {
		this.earnReason = earnReason;
	}

	public Map<String, String> getCustomData() {
		return customData;
	}

	public void setCustomData(Map<String, String> customData) {
		this.customData = customData;
	}

	@Override
	public String toString() {
		// Adds the inherited requestId, username and carrierName; the transient generic fields are
		// not printed.
		return MoreObjects.toStringHelper(this)
						  .add("requestId", this.requestId)
						  .add("username", this.username)
						  .add("carrierName", this.carrierName)
						  .add("earnReason", this.earnReason)
						  .add("customData", this.customData)
						  .toString();
	}
}
