package com.m800.phoneverification.impl;

import java.util.Locale;

/**
 * The keys given to initialize and what the phone tells about itself (device id, SIM and network
 * operator codes, number), sent along with each verification request.
 */
public class DeviceInfo {
    private String applicationKey;
    private String developerKey;
    private String secretKey;
    private String callerIdentity;
    private String deviceModel;
    private String deviceId;
    private String simMnc;
    private String simMcc;
    private String networkMnc;
    private String networkMcc;
    private String line1Number;
    private String sdkVersion;
    private boolean callLogEditable;

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public void setDeveloperKey(String developerKey) {
        this.developerKey = developerKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getCallerIdentity() {
        return callerIdentity;
    }

    public void setCallerIdentity(String callerIdentity) {
        this.callerIdentity = callerIdentity;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The home network of the SIM.
     */
    public String getHomeMnc() {
        return simMnc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public String getHomeMcc() {
        return simMcc;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    /**
     * The network the phone is on now; it differs from the home network when roaming.
     */
    public String getCurrentMnc() {
        return networkMnc;
    }

    public void setNetworkMnc(String networkMnc) {
        this.networkMnc = networkMnc;
    }

    public String getCurrentMcc() {
        return networkMcc;
    }

    public void setNetworkMcc(String networkMcc) {
        this.networkMcc = networkMcc;
    }

    /**
     * The SIM's own number, as far as the phone knows it.
     */
    public String getSubscriberId() {
        return line1Number;
    }

    public void setLine1Number(String line1Number) {
        this.line1Number = line1Number;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * The phone's language, for the text or voice of a code.
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isCallLogEditable() {
        return callLogEditable;
    }

    public void setCallLogEditable(boolean callLogEditable) {
        this.callLogEditable = callLogEditable;
    }
}
