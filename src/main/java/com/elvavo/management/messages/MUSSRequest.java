/*
 * Base of the requests that Jackson reads and writes polymorphically, with a JSON property @type
 * selecting the concrete subclass from the listed names. It holds the request id, the sender's
 * username, carrier and device identifier, and two transient fields that stay out of Java
 * serialization.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "@type")
@JsonSubTypes({@Type(value = MUSSFindSingleUserRequest.class, name = "FindSingleUserRequest"),
			   @Type(value = MUSSFindUsersByLocationRequest.class, name = "FindUsersByLocationRequest"),
			   @Type(value = MUSSGetRecommendationsRequest.class, name = "GetRecommendationsRequest"),
			   @Type(value = MUSSRemoveRecommendationRequest.class, name = "RemoveRecommendationRequest"),
			   @Type(value = MUSSReportUserRequest.class, name = "ReportUserRequest"),
		})
public abstract class MUSSRequest implements Serializable {

	private static final long serialVersionUID = -56421586550748684L;

	protected String requestId;
	protected String username;
	protected String carrierName;
	
	// Private, unlike the other identity fields, so subclasses reach it only through its
	// accessors.
	private String deviceIdentifier;
	
	// transient keeps both fields out of Java serialization, so after deserialization
	// genericOrigins is false and genericRequestId is null. genericOrigins has a setter but no
	// getter, and subclasses read it as a protected field.
	protected transient boolean genericOrigins;
	protected transient String genericRequestId;
	
	
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCarrierName() {
		return carrierName;
	}
	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}
	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}
	
	public void setGenericOrigins(boolean genericOrigins) {
		this.genericOrigins = genericOrigins;
	}
	public String getGenericRequestId() {
		return genericRequestId;
	}
	public void setGenericRequestId(String genericRequestId) {
		this.genericRequestId = genericRequestId;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
    			.add("username", username)
    			.add("carrierName", carrierName)
				.add("deviceIdentifier", deviceIdentifier)
				.add("genericOrigins", genericOrigins)
				.add("genericRequestId", genericRequestId)
    			.toString();
	}
}
