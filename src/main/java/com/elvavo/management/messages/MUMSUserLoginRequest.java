/*
 * Login request, tagged UserLoginRequest, carrying a MUMSMobileDevice description, a source IP
 * string and a rates version string next to the identity fields inherited from MUMSRequest.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSMobileDevice;

@JsonTypeName("UserLoginRequest")
public class MUMSUserLoginRequest extends MUMSRequest {

    private static final long serialVersionUID = -3966762584383526004L;
    private MUMSMobileDevice deviceInformation;
    /**
     * Plain strings with no parsing or checks here; both are null unless set.
     */
    private String sourceIP;
    private String ratesVersion;

    public MUMSMobileDevice getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(MUMSMobileDevice deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

    public String getRatesVersion() {
        return ratesVersion;
    }

    public void setRatesVersion(String ratesVersion) {
        this.ratesVersion = ratesVersion;
    }

    @Override
    public String toString() {
        // Prints both deviceInformation and the inherited deviceId, and also requestId, sourceIP
        // and ratesVersion.
        return MoreObjects.toStringHelper(this)
                .add("deviceInformation", this.deviceInformation)
                .add("deviceId", this.deviceId)
                .add("username", this.username)
                .add("carrierName", this.carrierName)
                .add("requestId", this.requestId)
                .add("sourceIP", this.sourceIP)
                .add("ratesVersion", this.ratesVersion)
                .toString();
    }
}
