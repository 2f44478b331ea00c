/*
 * Signup request that adds a phone identity, tagged AdditionIdentitySignupRequest. It carries the
 * phone number and country code plus the flags nonVerifiedMode and passiveValidation. Username,
 * carrier, device id, request id and application key come from MUMSRequest and are printed by
 * toString.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

@JsonTypeName("AdditionIdentitySignupRequest")
public class MUMSAdditionIdentitySignupRequest extends MUMSRequest {
    private static final long serialVersionUID = -8818834804082670204L;
    /**
     * Both strings are stored as given, with no format check or normalising here.
     */
    private String phoneNumber;
    private String countryCode;
    /**
     * Primitive booleans, so both flags are false when never set or missing from JSON.
     */
    private boolean nonVerifiedMode;
    private boolean passiveValidation;

    /**
     * Getters for these booleans use the get prefix rather than is; Jackson still treats them as
     * accessors for the properties nonVerifiedMode and passiveValidation.
     */
    public boolean getNonVerifiedMode() {
        return nonVerifiedMode;
    }

    public void setNonVerifiedMode(boolean nonVerifiedMode) {
        this.nonVerifiedMode = nonVerifiedMode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean getPassiveValidation() {
        return passiveValidation;
    }

    public void setPassiveValidation(boolean passiveValidation) {
        this.passiveValidation = passiveValidation;
    }

    @Override
    public String toString() {
        // The country code is printed under the label contryCode, so log searches must use that
        // spelling.
        return MoreObjects.toStringHelper(this)
                .add("phoneNumber", this.phoneNumber)
                .add("contryCode", this.countryCode)
                .add("username", this.username)
                .add("carrierName", this.carrierName)
                .add("deviceId", this.deviceId)
                .add("requestId", this.requestId)
                .add("nonVerifiedMode", this.nonVerifiedMode)
                .add("passiveValidation", this.passiveValidation)
                .add("applicationKey", this.applicationKey)
                .toString();
    }
}
