/*
 * Returns the outcome of a user signup as the JSON message UserSignupResponse: the signup result,
 * the account id, name, carrier and credentials, identities, profile and preferences, plus tokens,
 * capability data, credit information and an expiry value. Each setter stores the reference it is
 * given and each getter returns it unchanged. toString masks the fields holding secrets.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSAdditionalIdentity;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSCreditInformation;
import com.elvavo.management.messages.dto.MUMSSocialIdentity;
import com.elvavo.management.messages.enums.SignupLogicResult;

import java.util.Collection;

@JsonTypeName("UserSignupResponse")
public class MUMSUserSignupResponse extends MUMSResponse {
	/**
	 * A fixed serialVersionUID lets Java-serialized instances stay readable across builds as long
	 * as the field layout remains compatible.
	 */
	private static final long serialVersionUID = 6594160576568981016L;
	private Collection<MUMSSocialIdentity> socialIdentities;
	private String elvavoId;
	private String username;
	private String carrierName;
	/**
	 * Held in memory as given and returned unmasked by getPassword; only toString hides it, and
	 * the same holds for deviceSecret and ssoToken.
	 */
	private String password;
	private String e164PhoneNumber;
	private Collection<MUMSAdditionalIdentity> additionalIdentities;
	private MUMSApplicationProvisionalInformation provisionalInformation;
	private SignupLogicResult signupResult;
	private Collection<MUMSAttribute> userProfile;
	/**
	 * Explicitly set to false, the same as the primitive default; isVerified uses the is prefix,
	 * so Jackson exposes it as the verified property.
	 */
	private boolean verified = false;
	private Collection<MUMSAttribute> preferences;
	private String deviceSecret;
    private String ssoToken;
    private String capabilities;
    private String capsig;
    private MUMSCreditInformation creditInfo;
    /**
     * Primitive long, so it reads 0 when never set; toString prints it as it is.
     */
    private long expires;
    

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public Collection<MUMSAttribute> getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(Collection<MUMSAttribute> userProfile) {
		this.userProfile = userProfile;
	}

	public Collection<MUMSSocialIdentity> getSocialIdentities() {
		return socialIdentities;
	}

	public void setSocialIdentities(Collection<MUMSSocialIdentity> socialIdentities) {
		this.socialIdentities = socialIdentities;
	}

	public Collection<MUMSAdditionalIdentity> getAdditionalIdentities() {
		return additionalIdentities;
	}

	public String getElvavoId() {
		return elvavoId;
	}

	public void setElvavoId(String elvavoId) {
		this.elvavoId = elvavoId;
	}

	public String getUsername() {
		return username;
	}

	public String getCarrierName() {
		return carrierName;
	}
	
	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}
		
	/**
	 * Second accessor pair for the same capabilities field under the spelling capabilites. A value
	 * set through either pair is read back through both, and under Jackson's default bean naming
	 * each spelling appears as its own property carrying the one value.
	 */
	public String getCapabilites() {
		return capabilities;
	}

	public void setCapabilites(String capabilities) {
		this.capabilities = capabilities;
	}	
	
	public String getCapsig() {
		return capsig;
	}

	public void setCapsig(String capsig) {
		this.capsig = capsig;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public void setAdditionalIdentities(Collection<MUMSAdditionalIdentity> additionalIdentities) {
		this.additionalIdentities = additionalIdentities;
	}

	public SignupLogicResult getSignupResult() {
		return signupResult;
	}

	public void setSignupResult(SignupLogicResult signupResult) {
		this.signupResult = signupResult;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getE164PhoneNumber() {
		return e164PhoneNumber;
	}

	public void setE164PhoneNumber(String e164PhoneNumber) {
		this.e164PhoneNumber = e164PhoneNumber;
	}

	public MUMSApplicationProvisionalInformation getProvisionalInformation() {
		return provisionalInformation;
	}

	public void setProvisionalInformation(MUMSApplicationProvisionalInformation provisionalInformation) {
		this.provisionalInformation = provisionalInformation;
	}
	
	public Collection<MUMSAttribute> getPreferences() {
		return preferences;
	}

	public void setPreferences(Collection<MUMSAttribute> preferences) {
		this.preferences = preferences;
	}
	
	public String getDeviceSecret() {
		return deviceSecret;
	}

	public void setDeviceSecret(String deviceSecret) {
		this.deviceSecret = deviceSecret;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public MUMSCreditInformation getCreditInfo() {
		return creditInfo;
	}

	public void setCreditInfo(MUMSCreditInformation creditInfo) {
		this.creditInfo = creditInfo;
	}

	/**
	 * Masks password, deviceSecret and ssoToken: each prints as **** when set and as null when
	 * absent, so a password of abc shows as password=****. capsig, e164PhoneNumber and the other
	 * fields print in full.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("socialIdentities", socialIdentities)
				.add("additionalIdentities", additionalIdentities)
				.add("signupResult", signupResult)
				.add("elvavoId", elvavoId)
				.add("username", username)
				.add("carrierName", carrierName)
				.add("password", password == null ? null : "****")
				.add("e164PhoneNumber", e164PhoneNumber)
				.add("provisionalInformation", provisionalInformation)
				.add("preferences", preferences)
				.add("deviceSecret", deviceSecret == null ? null : "****")
				.add("creditInfo", creditInfo)
				.add("ssoToken", ssoToken == null ? null : "****")
				.add("capabilities", capabilities)
				.add("capsig", capsig)
				.add("expires", expires)
				.add("verified", verified)
				.add("userProfile", userProfile)
				.toString();
	}
}
