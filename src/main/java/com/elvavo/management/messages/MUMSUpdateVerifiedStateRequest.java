/*
 * A request bean that repeats the phone number, validation method, country and language used when
 * validation began, and adds the id of that validation and the code the user entered. The
 * MUMSRequest base supplies the user, device and app fields, and "@type" becomes
 * UpdateVerifiedStateRequest. Each field has a plain getter and setter that Jackson uses for the
 * JSON key of the same name. toString prints every inherited and own field.
 */
package com.elvavo.management.messages;

import com.elvavo.management.messages.enums.ValidationType;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * Marks the account verified with the code of a phone number validation (or, with
 * passiveValidation, the verification SDK).
 */
@JsonTypeName("UpdateVerifiedStateRequest")
public class MUMSUpdateVerifiedStateRequest extends MUMSRequest {

    private static final long serialVersionUID = 330574004114291865L;

    /**
     * Ties this request to the validation started by MUMSNumberValidationRequest, whose response
     * carries this id.
     */
    private String validationRequestId;
    private String phoneNumber;
    private String smsValidationCode;
    /**
     * Written as "countryCode", while MUMSNumberValidationRequest sends "country", so callers
     * copying one request into the other must map the name.
     */
    private String countryCode;
    /**
     * Likewise written as "validationType" here, but "type" in MUMSNumberValidationRequest.
     */
    private ValidationType validationType;
    private String language;
    /**
     * A primitive, so it is written as false when never set, not left out or written as null.
     */
    private boolean passiveValidation;
    private String sourceIP;

    public String getValidationRequestId() {
        return validationRequestId;
    }

    public void setValidationRequestId(String validationRequestId) {
        this.validationRequestId = validationRequestId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSmsValidationCode() {
        return smsValidationCode;
    }

    public void setSmsValidationCode(String smsValidationCode) {
        this.smsValidationCode = smsValidationCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ValidationType getValidationType() {
        return validationType;
    }

    public void setValidationType(ValidationType validationType) {
        this.validationType = validationType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isPassiveValidation() {
        return passiveValidation;
    }

    public void setPassiveValidation(boolean passiveValidation) {
        this.passiveValidation = passiveValidation;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("deviceId", deviceId)
                .add("applicationKey", applicationKey)
                .add("validationRequestId", validationRequestId)
                .add("phoneNumber", phoneNumber)
                .add("smsValidationCode", smsValidationCode)
                .add("countryCode", countryCode)
                .add("validationType", validationType)
                .add("language", language)
                .add("passiveValidation", passiveValidation)
                .add("sourceIP", sourceIP)
                .toString();
    }
}
