/*
 * Credit lookup request with no fields of its own; the user and carrier come from MUMSRequest, and
 * JSON identifies it by the type name GetCreditRequest.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("GetCreditRequest")
public class MUMSGetCreditRequest extends MUMSRequest {

	private static final long serialVersionUID = -4808724888538559664L;

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						  .add("username", this.username)
						  .add("carrierName", this.carrierName)
						  .toString();
	}
}
