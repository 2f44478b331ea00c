package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import proguard.annotation.KeepPublicClassMembers;

/**
 * An entry of the phone's address book as sent in an address book sync. uid identifies the entry
 * across syncs, so the server can report which entry matched a user.
 */
@KeepPublicClassMembers
public class MUMSContactInAddressBook implements Serializable {

    private static final long serialVersionUID = 1300078621535357312L;

    private String uid;
    private String firstName;
    private String lastName;
    private Collection<MUMSPhoneInAddressBook> phoneNumbers;
    private Collection<String> emailAddresses;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Collection<MUMSPhoneInAddressBook> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(Collection<MUMSPhoneInAddressBook> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public Collection<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(Collection<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    /**
     * Appends to the phone numbers, creating the list on first use.
     */
    public void addPhoneNumber(MUMSPhoneInAddressBook phoneNumber) {
        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList<MUMSPhoneInAddressBook>();
        }
        phoneNumbers.add(phoneNumber);
    }

    /**
     * Appends to the email addresses, creating the list on first use.
     */
    public void addEmailAddress(String emailAddress) {
        if (emailAddresses == null) {
            emailAddresses = new ArrayList<String>();
        }
        emailAddresses.add(emailAddress);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uid", uid)
                .add("firstName", firstName)
                .add("lastName", lastName)
                .add("phoneNumbers", phoneNumbers)
                .add("emailAddresses", emailAddresses)
                .toString();
    }
}
