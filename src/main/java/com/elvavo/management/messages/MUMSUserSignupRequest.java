/*
 * Holds the inputs of a user signup as the JSON message UserSignupRequest: phone number, SMS
 * validation code and validation request id, device details, source address, country code and
 * language, an optional profile, and flags for the validation mode. Each field is a plain property
 * read and written through its accessor pair, while the identity fields come from MUMSRequest.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSMobileDevice;
import com.elvavo.management.messages.enums.ValidationType;

import java.util.Collection;

@JsonTypeName("UserSignupRequest")
public class MUMSUserSignupRequest extends MUMSRequest {
	private static final long serialVersionUID = -8818834804082670204L;
	private String validationRequestId;
	private String smsValidationCode;
	private String phoneNumber;
	private MUMSMobileDevice deviceInformation;
	private String sourceIP;
	private String countryCode;
	private String language;
	/**
	 * Primitive flag, so it is false when the JSON omits it; its getter uses the get prefix rather
	 * than is, which Jackson still maps to the nonVerifiedMode property.
	 */
	private boolean nonVerifiedMode;
	private Collection<MUMSAttribute> userProfile;
	/**
	 * Also false when absent, and exposed through a get-prefixed boolean getter in the same way as
	 * nonVerifiedMode.
	 */
	private boolean passiveValidation;
	/**
	 * Null unless set; as an enum, Jackson matches it to a ValidationType constant by name when
	 * reading JSON.
	 */
	private ValidationType validationType;

	public Collection<MUMSAttribute> getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(Collection<MUMSAttribute> userProfile) {
		this.userProfile = userProfile;
	}

	public boolean getNonVerifiedMode() {
		return nonVerifiedMode;
	}

	public void setNonVerifiedMode(boolean nonVerifiedMode) {
		this.nonVerifiedMode = nonVerifiedMode;
	}

	public String getValidationRequestId() {
		return validationRequestId;
	}

	public void setValidationRequestId(String validationRequestId) {
		this.validationRequestId = validationRequestId;
	}

	public String getSmsValidationCode() {
		return smsValidationCode;
	}

	public void setSmsValidationCode(String smsValidationCode) {
		this.smsValidationCode = smsValidationCode;
	}

	public MUMSMobileDevice getDeviceInformation() {
		return deviceInformation;
	}

	public void setDeviceInformation(MUMSMobileDevice deviceInformation) {
		this.deviceInformation = deviceInformation;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSourceIP() {
		return sourceIP;
	}

	public void setSourceIP(String sourceIP) {
		this.sourceIP = sourceIP;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean getPassiveValidation() {
		return passiveValidation;
	}

	public void setPassiveValidation(boolean passiveValidation) {
		this.passiveValidation = passiveValidation;
	}
	
	public ValidationType getValidationType() {
		return validationType;
	}

	public void setValidationType(ValidationType validationType) {
		this.validationType = validationType;
	}

    /**
     * Lists this class's fields plus deviceId, username, carrierName and requestId from the
     * superclass. passiveValidation and validationType are not printed, and the country code
     * appears under the label contryCode, so log searches must use that label.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("validationRequestId", validationRequestId)
                .add("smsValidationCode", smsValidationCode)
                .add("phoneNumber", phoneNumber)
                .add("deviceInformation", deviceInformation)
                .add("sourceIP", sourceIP)
                .add("contryCode", countryCode)
                .add("language", language)
                .add("deviceId", deviceId)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("requestId", requestId)
                .add("nonVerifiedMode", nonVerifiedMode)
                .add("userProfile", userProfile)
                .toString();
    }
}
