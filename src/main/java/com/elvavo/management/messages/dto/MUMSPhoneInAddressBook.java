/*
 * Holds one address-book phone number in two forms, the number as given and a normalized one.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSPhoneInAddressBook implements Serializable {
	private static final long serialVersionUID = 716269145217271431L;

	private String phoneNumber;
	/**
	 * Set independently of phoneNumber; nothing here derives or checks it, so the two can disagree
	 * or either can be null.
	 */
	private String normalizedNumber;
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getNormalizedNumber() {
		return normalizedNumber;
	}
	
	public void setNormalizedNumber(String normalizedNumber) {
		this.normalizedNumber = normalizedNumber;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("phoneNumber", phoneNumber)
				.add("normalizedNumber", normalizedNumber)
				.toString();
	}
}
