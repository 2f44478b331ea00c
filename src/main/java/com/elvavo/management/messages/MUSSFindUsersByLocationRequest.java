/*
 * Requests users near a point as the JSON message FindUsersByLocationRequest, giving a latitude, a
 * longitude and a radius alongside the identity fields from MUSSRequest.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("FindUsersByLocationRequest")
public class MUSSFindUsersByLocationRequest extends MUSSRequest {
	private static final long serialVersionUID = -174238476685043290L;

	/**
	 * The coordinates and radius are primitives that default to 0 when absent from the JSON, so an
	 * omitted value cannot be told apart from an explicit zero.
	 */
	private double currentLatitude;
	private double currentLongitude;
	/**
	 * float rather than double like the coordinates; this class does not define its unit.
	 */
	private float requiredRadius;
    
	public float getRequiredRadius() {
		return requiredRadius;
	}
	public void setRequiredRadius(float requiredRadius) {
		this.requiredRadius = requiredRadius;
	}
	public double getCurrentLatitude() {
		return currentLatitude;
	}
	public void setCurrentLatitude(double currentLatitude) {
		this.currentLatitude = currentLatitude;
	}
	public double getCurrentLongitude() {
		return currentLongitude;
	}
	public void setCurrentLongitude(double currentLongitude) {
		this.currentLongitude = currentLongitude;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
    			.add("username", username)
    			.add("carrierName",carrierName)
				.add("currentLatitude", currentLatitude)
				.add("currentLongitude", currentLongitude)
				.add("requiredRadius", requiredRadius)
    			.toString();
	}	
}
