/*
 * Login reply tagged UserLoginResponse. It bundles provisional information, an SSO token, credit
 * information, a capabilities string with its capsig, an expires value, a rate table and two etag
 * strings. Each field has only a plain get/set pair. toString is the one method that does more: it
 * masks the token.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSCreditInformation;
import com.elvavo.management.messages.dto.RateTable;

@JsonTypeName("UserLoginResponse")
public class MUMSUserLoginResponse extends MUMSResponse {

    private static final long serialVersionUID = 5418264827453453940L;
    private MUMSApplicationProvisionalInformation provisionalInformation;
    private String ssoToken;
    private MUMSCreditInformation creditInfo;
    private String capabilities;
    private String capsig;
    /**
     * Primitive long, so a reply without expires reads as 0; no unit is set in this class.
     */
    private long expires;
    /**
     * The rate table and both etags are null unless set.
     */
    private RateTable rateTable;
    private String chargingRateEtag;
    private String exchangeRateEtag;

    public MUMSApplicationProvisionalInformation getProvisionalInformation() {
        return provisionalInformation;
    }

    public void setProvisionalInformation(MUMSApplicationProvisionalInformation provisionalInformation) {
        this.provisionalInformation = provisionalInformation;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    /**
     * The accessors are spelled capabilites; with Jackson's default visibility the JSON property
     * name comes from these accessors, not from the private field.
     */
    public String getCapabilites() {
        return capabilities;
    }

    public void setCapabilites(String capabilites) {
        this.capabilities = capabilites;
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

    public MUMSCreditInformation getCreditInfo() {
        return creditInfo;
    }

    public void setCreditInfo(MUMSCreditInformation creditInfo) {
        this.creditInfo = creditInfo;
    }

    public RateTable getRateTable() {
        return rateTable;
    }

    public void setRateTable(RateTable rateTable) {
        this.rateTable = rateTable;
    }

    public String getChargingRateEtag() {
        return chargingRateEtag;
    }

    public void setChargingRateEtag(String chargingRateEtag) {
        this.chargingRateEtag = chargingRateEtag;
    }

    public String getExchangeRateEtag() {
        return exchangeRateEtag;
    }

    public void setExchangeRateEtag(String exchangeRateEtag) {
        this.exchangeRateEtag = exchangeRateEtag;
    }

    @Override
    public String toString() {
        // The SSO token prints as *** when set and null when not, so the string never holds the
        // token; rateTable and the two etags are not in the output.
        return MoreObjects.toStringHelper(this)
                .add("provisionalInformation", this.provisionalInformation)
                .add("ssoToken", this.ssoToken == null ? null : "***")
                .add("creditInfo", this.creditInfo)
                .add("capabilities", this.capabilities)
                .add("capsig", this.capsig)
                .add("expires", this.expires)
                .toString();
    }
}
