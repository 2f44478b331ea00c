/*
 * Reply to the identity signup, tagged AdditionIdentitySignupResponse, carrying one phone number
 * string in the field e164PhoneNumber.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("AdditionIdentitySignupResponse")
public class MUMSAdditionIdentitySignupResponse extends MUMSResponse {
    private static final long serialVersionUID = 6594160576568981016L;

    /**
     * Stored as received; no format is checked here.
     */
    private String e164PhoneNumber;

    public String getE164PhoneNumber() {
        return e164PhoneNumber;
    }

    public void setE164PhoneNumber(String e164PhoneNumber) {
        this.e164PhoneNumber = e164PhoneNumber;
    }

    @Override
    public String toString() {
        // Prints only the number, not the inherited fields.
        return MoreObjects.toStringHelper(this)
                .add("e164PhoneNumber", this.e164PhoneNumber)
                .toString();
    }
}
