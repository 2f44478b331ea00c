/*
 * Address-book entity for the user side: the inherited phone number and contacts plus a collection
 * of carrier name strings.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import java.util.Collection;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSABUser extends MUMSABEntity {
	private static final long serialVersionUID = -6978547761855236598L;

	/**
	 * The setter stores the given collection without copying it; null stays null and toString
	 * prints it as null.
	 */
	private Collection<String> carriers;

	public Collection<String> getCarriers() {
		return carriers;
	}

	public void setCarriers(Collection<String> carriers) {
		this.carriers = carriers;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("phoneNumber", phoneNumber)
				.add("contactsInAddressBook", contactsInAddressBook)
				.add("carriers", carriers)
				.toString();
	}
}
