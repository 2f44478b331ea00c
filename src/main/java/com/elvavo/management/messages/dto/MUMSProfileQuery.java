/*
 * Describes a profile lookup: the user name, the carrier name, which attribute names to return,
 * and a flag for returning all attributes.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Collection;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSProfileQuery implements Serializable {
	private static final long serialVersionUID = 5290734956174461155L;

	private String username;
	private String carrierName;
	/**
	 * Carried independently of allAttributes; nothing here keeps the two consistent, so a caller
	 * may set both.
	 */
	private Collection<String> requestedAttributes;
	/**
	 * A primitive, so it is false unless set; its getter uses the is-prefix form for booleans.
	 */
	private boolean allAttributes;
	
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
	
	public Collection<String> getRequestedAttributes() {
		return requestedAttributes;
	}
	
	public void setRequestedAttributes(Collection<String> requestedAttributes) {
		this.requestedAttributes = requestedAttributes;
	}
	
	public boolean isAllAttributes() {
		return allAttributes;
	}
	
	public void setAllAttributes(boolean allAttributes) {
		this.allAttributes = allAttributes;
	}
	
	/**
	 * Prints all four fields; a null requestedAttributes shows as null.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("username", username)
				.add("carrierName", carrierName)
				.add("requestedAttributes", requestedAttributes)
				.add("allAttributes", allAttributes)
				.toString();
	}
}
