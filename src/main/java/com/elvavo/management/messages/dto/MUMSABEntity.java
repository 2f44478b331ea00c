/*
 * Base data holder for address-book entities, holding a phone number and the contacts tied to it.
 * MUMSABUser and MUMSABAdditionalIdentity extend it, add their own fields and repeat these two
 * fields in their toString.
 */
package com.elvavo.management.messages.dto;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Collection;

import proguard.annotation.KeepPublicClassMembers;

@JsonTypeInfo(include=As.PROPERTY,use=Id.NAME,property="@type")
@KeepPublicClassMembers
public class MUMSABEntity implements Serializable {
	private static final long serialVersionUID = -3215719593824890440L;

	protected String phoneNumber;
	protected Collection<MUMSABContactInAddressBook> contactsInAddressBook;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Collection<MUMSABContactInAddressBook> getContactsInAddressBook() {
		return contactsInAddressBook;
	}

	public void setContactsInAddressBook(
			Collection<MUMSABContactInAddressBook> contactsInAddressBook) {
		this.contactsInAddressBook = contactsInAddressBook;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("phoneNumber", phoneNumber)
				.add("contactsInAddressBook", contactsInAddressBook)
				.toString();
	}
}
