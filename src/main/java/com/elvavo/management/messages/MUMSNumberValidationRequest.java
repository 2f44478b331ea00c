/*
 * A JSON request bean. MUMSRequest supplies requestId and the user, device and app fields, and
 * this class adds the number to verify, its country and language, the validation method and the
 * source IP. The @JsonTypeName value becomes its "@type" when written. toString lists both the
 * inherited fields and its own.
 */
package com.elvavo.management.messages;

import com.elvavo.management.messages.enums.ValidationType;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * Asks the server to start verifying a phone number by SMS, call or the verification SDK; the
 * response carries the validationRequestId the sign-up refers to.
 */
@JsonTypeName("NumberValidationRequest")
public class MUMSNumberValidationRequest extends MUMSRequest {

    private static final long serialVersionUID = 3193134702805695947L;

    private String phoneNumber;
    /**
     * Sent as "country", while MUMSUpdateVerifiedStateRequest calls the same idea "countryCode".
     */
    private String country;
    private String language;
    /**
     * Chooses SMS, call or SDK verification. The same ValidationType goes out again as
     * validationType in MUMSUpdateVerifiedStateRequest, but under a different JSON key.
     */
    private ValidationType type;
    private String sourceIP;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ValidationType getType() {
        return type;
    }

    public void setType(ValidationType type) {
        this.type = type;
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
                .add("phoneNumber", phoneNumber)
                .add("country", country)
                .add("language", language)
                .add("type", type)
                .add("sourceIP", sourceIP)
                .toString();
    }
}
