/*
 * Asks for one user matched by a single attribute, as the JSON message FindSingleUserRequest,
 * pairing an attributeType from SearchAttributeType with a text attributeValue.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("FindSingleUserRequest")
public class MUSSFindSingleUserRequest extends MUSSRequest {

	private static final long serialVersionUID = 8069117538457256137L;
	
	private SearchAttributeType attributeType;
	private String attributeValue;
	
	public SearchAttributeType getAttributeType() {
		return attributeType;
	}
	public void setAttributeType(SearchAttributeType attributeType) {
		this.attributeType = attributeType;
	}
	public String getAttributeValue() {
		return attributeValue;
	}
	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
    			.add("username", username)
    			.add("carrierName",carrierName)
				.add("attributeType", attributeType)
				.add("attributeValue", attributeValue)
    			.toString();
	}

	/**
	 * Three search kinds; Jackson writes and reads them by constant name, so renaming a constant
	 * changes the JSON that senders must produce.
	 */
	public enum SearchAttributeType {
		EMAIL, PHONE_NUMBER, PIN
	}

}
