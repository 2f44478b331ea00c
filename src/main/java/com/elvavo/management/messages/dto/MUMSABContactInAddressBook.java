package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Where an address book entry sent in a sync matched a user: the entry's uid and its phone number.
 */
@KeepPublicClassMembers
public class MUMSABContactInAddressBook implements Serializable {

    private static final long serialVersionUID = 4503706003473804156L;

    private String uid;
    private String phoneNumber;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uid", uid)
                .add("phoneNumber", phoneNumber)
                .toString();
    }
}
