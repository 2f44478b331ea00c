package com.elvavo.elvavo.ui.addfriends;

import android.text.TextUtils;

/**
 * A phone contact that can be invited: its native contact id, one phone number (or e-mail address)
 * and its display name. Two entries are the same when contact and number are.
 */
public class Friend {

    private final long contactId;
    private final String phoneNumber;
    private final String name;

    public Friend(long contactId, String phoneNumber, String name) {
        this.contactId = contactId;
        this.phoneNumber = phoneNumber;
        this.name = name;
    }

    public long getContactId() {
        return contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Friend)) {
            return false;
        }
        Friend other = (Friend) o;
        return contactId == other.contactId && TextUtils.equals(phoneNumber, other.phoneNumber);
    }

    @Override
    public int hashCode() {
        return 31 * (int) (contactId ^ (contactId >>> 32)) + (phoneNumber != null ? phoneNumber.hashCode() : 0);
    }
}
