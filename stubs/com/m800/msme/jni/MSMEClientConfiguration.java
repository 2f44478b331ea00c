// Stand-in for MSMEClientConfiguration, the settings object of the native MSME media engine (libmsmeVie).
package com.m800.msme.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every setting by name. The stand-in engine reads the account (username, password), the
 * call limits, video support, call waiting and the server resources; the rest is kept as given.
 */
public class MSMEClientConfiguration {
    private final Map<String, Object> settings = new HashMap<String, Object>();
    private final Map<EMsmeMediaType, Long> shapingModes = new HashMap<EMsmeMediaType, Long>();
    private final List<MSMEClientResource> resources = new ArrayList<MSMEClientResource>();

    public static MSMEClientConfiguration createConfiguration() {
        return new MSMEClientConfiguration();
    }

    public String username() {
        return (String) settings.get("username");
    }

    public String password() {
        return (String) settings.get("password");
    }

    public String carrier() {
        return (String) settings.get("carrier");
    }

    public String caCertPath() {
        return (String) settings.get("caCertPath");
    }

    /**
     * Each call adds one more server; the engine tries them in the order given.
     */
    public void setResource(MSMEClientResource resource) {
        resources.add(resource);
    }

    public List<MSMEClientResource> resources() {
        return new ArrayList<MSMEClientResource>(resources);
    }

    public void setMediaShapingMode(EMsmeMediaType mediaType, long mode) {
        shapingModes.put(mediaType, mode);
    }

    /**
     * The most calls at once; 1 unless set.
     */
    public long maxCallSessions() {
        Object value = settings.get("maxCallSessions");
        return value == null ? 1L : (Long) value;
    }

    public boolean supportVideoCall() {
        return Boolean.TRUE.equals(settings.get("supportVideoCall"));
    }

    public void setUsername(String value) {
        settings.put("username", value);
    }

    public void setCarrier(String value) {
        settings.put("carrier", value);
    }

    public void setPassword(String value) {
        settings.put("password", value);
    }

    public void setLogPath(String value) {
        settings.put("logPath", value);
    }

    public void setLogsDestination(MSMELogsDestination value) {
        settings.put("logsDestination", value);
    }

    public void setEnabledICE(boolean value) {
        settings.put("enabledICE", value);
    }

    public void setAudioProcessingFeatures(String value) {
        settings.put("audioProcessingFeatures", value);
    }

    public void setSupportSendDTMFWithSIPInfo(boolean value) {
        settings.put("supportSendDTMFWithSIPInfo", value);
    }

    public void setDeviceId(String value) {
        settings.put("deviceId", value);
    }

    public void setApplicationId(String value) {
        settings.put("applicationId", value);
    }

    public void setSSOToken(String value) {
        settings.put("sSOToken", value);
    }

    public void setTargetServerToMSS(boolean value) {
        settings.put("targetServerToMSS", value);
    }

    public void setSupportSSOToken(boolean value) {
        settings.put("supportSSOToken", value);
    }

    public void setSupportAutoRejectIncomingPushCallSinceBusy(boolean value) {
        settings.put("supportAutoRejectIncomingPushCallSinceBusy", value);
    }

    public void setSupportCallingWithoutRegistration(boolean value) {
        settings.put("supportCallingWithoutRegistration", value);
    }

    public void setSupportSessionTimer(boolean value) {
        settings.put("supportSessionTimer", value);
    }

    public void setCaCertPath(String value) {
        settings.put("caCertPath", value);
    }

    public void setPacketLossThreshold(int value) {
        settings.put("packetLossThreshold", value);
    }

    public void setHoldTone(String value) {
        settings.put("holdTone", value);
    }

    public void setCallWaitingToneURL(String value) {
        settings.put("callWaitingToneURL", value);
    }

    public void setMediaSecurity(int value) {
        settings.put("mediaSecurity", value);
    }

    public void setSupportAcknowledgePushCall(boolean value) {
        settings.put("supportAcknowledgePushCall", value);
    }

    public void setSupportCallReconnection(boolean value) {
        settings.put("supportCallReconnection", value);
    }

    public void setCallReconnectionPacketLossThresholdInMs(int value) {
        settings.put("callReconnectionPacketLossThresholdInMs", value);
    }

    public void setCallReconnectionMaxRetries(int value) {
        settings.put("callReconnectionMaxRetries", value);
    }

    public void setCallReconnectionTimeoutInSec(int value) {
        settings.put("callReconnectionTimeoutInSec", value);
    }

    public void setSupportCallFailover(boolean value) {
        settings.put("supportCallFailover", value);
    }

    public void setCallFailoverTimeoutInMs(int value) {
        settings.put("callFailoverTimeoutInMs", value);
    }

    public void setSupportCallReconciliation(boolean value) {
        settings.put("supportCallReconciliation", value);
    }

    public void setCallHeartbeatPeriod(int value) {
        settings.put("callHeartbeatPeriod", value);
    }

    public void setMaxCallSessions(long value) {
        settings.put("maxCallSessions", value);
    }

    public void setMaxMergedCallSessions(long value) {
        settings.put("maxMergedCallSessions", value);
    }

    public void setMaxCallPerMergedSession(long value) {
        settings.put("maxCallPerMergedSession", value);
    }

    public void setSupportVideoCall(boolean value) {
        settings.put("supportVideoCall", value);
    }
}
