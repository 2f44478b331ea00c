/*
 * Reply to the credit lookup, tagged GetCreditResponse, holding one MUMSCreditInformation object
 * that stays null until set.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSCreditInformation;

@JsonTypeName("GetCreditResponse")
public class MUMSGetCreditResponse extends MUMSResponse {

	private static final long serialVersionUID = 3319225541331242658L;
	private MUMSCreditInformation creditInformation;

	public MUMSCreditInformation getCreditInformation() {
		return creditInformation;
	}

	public void setCreditInformation(MUMSCreditInformation creditInformation) {
		this.creditInformation = creditInformation;
	}

	@Override
	public String toString() {
		// Shows only creditInformation, through that object's own toString.
		return MoreObjects.toStringHelper(this)
				.add("creditInformation", this.creditInformation)
				.toString();
	}
}
