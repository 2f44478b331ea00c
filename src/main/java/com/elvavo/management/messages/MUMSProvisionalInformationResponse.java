/*
 * Reply holding a MUMSApplicationProvisionalInformation object and a success flag. It has no
 * @JsonTypeName annotation.
 */
package com.elvavo.management.messages;

import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;

public class MUMSProvisionalInformationResponse extends MUMSResponse {

	private static final long serialVersionUID = 6005155207079093042L;
	/**
	 * Primitive boolean, false until set; within this class only toString reads it, since there is
	 * no getter.
	 */
	private boolean successfulExecution;
	private MUMSApplicationProvisionalInformation provisionalInformation;

	/**
	 * The parameter is named success, but it sets successfulExecution.
	 */
	public void setSuccessfulExecution(boolean success) {
		this.successfulExecution = success;
	}

	public MUMSApplicationProvisionalInformation getProvisionalInformation() {
		return provisionalInformation;
	}

	public void setProvisionalInformation(
			MUMSApplicationProvisionalInformation provisionalInformation) {
		this.provisionalInformation = provisionalInformation;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("successfulExecution", successfulExecution)
				.add("provisionalInformation", provisionalInformation)
				.toString();
	}
}
