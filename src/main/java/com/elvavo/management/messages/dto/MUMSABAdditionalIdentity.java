/*
 * Carries an additional address-book identity: the inherited phone number and contacts plus the
 * MUMSABUser who owns it, whose own toString output is nested inside this one's.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

public class MUMSABAdditionalIdentity extends MUMSABEntity {
	private static final long serialVersionUID = -306988602449459561L;

	private MUMSABUser owner;

	public MUMSABUser getOwner() {
		return owner;
	}

	public void setOwner(MUMSABUser owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("phoneNumber", phoneNumber)
				.add("contactsInAddressBook", contactsInAddressBook)
				.add("owner", owner)
				.toString();
	}
}
