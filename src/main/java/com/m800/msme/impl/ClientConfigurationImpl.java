/*
 * Adapts the public client configuration API onto one native MSMEClientConfiguration. The native
 * object is created when the instance is constructed. Each setter writes into it immediately, each
 * getter reads back from it, and package code retrieves it through getConfiguration. Nothing is
 * held on the Java side, so the native object is the only store of these settings.
 */
package com.m800.msme.impl;

import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.api.M800LogsDestination;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.MSMEClientConfiguration;
import com.m800.msme.jni.MSMELogsDestination;

public class ClientConfigurationImpl extends M800ClientConfiguration {
    /**
     * All settings live in this native object. No Java-side copy exists, so getters always reflect
     * what the native side holds.
     */
    private final MSMEClientConfiguration configuration;

    public ClientConfigurationImpl() {
        // Each ClientConfigurationImpl owns a separate native configuration, created by the static
        // factory.
        configuration = MSMEClientConfiguration.createConfiguration();
    }

    /**
     * Returns the same native object the setters modify, so later setter calls on this instance
     * are visible to whoever holds it.
     */
    protected MSMEClientConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getUsername() {
        // Reads the value straight from the native configuration rather than from a cached field.
        return configuration.username();
    }

    @Override
    public void setUsername(String username) {
        configuration.setUsername(username);
    }

    @Override
    public String getCarrier() {
        return configuration.carrier();
    }

    @Override
    public void setCarrier(String carrier) {
        configuration.setCarrier(carrier);
    }

    @Override
    public void setPassword(String password) {
        // The password is passed straight to native code. No getter is provided here to read it
        // back.
        configuration.setPassword(password);
    }

    @Override
    public void setLogPath(String logPath) {
        configuration.setLogPath(logPath);
    }


    @Override
    public void setLogsDestination(M800LogsDestination destination) {
        // Stdout-and-file is the fallback for any destination not tested below, including null.
        // For example, LOGS_STDOUT becomes MSME_LOGS_STDOUT, and a null argument becomes
        // MSME_LOGS_STDOUT_AND_FILE.
        MSMELogsDestination msme_destination = MSMELogsDestination.MSME_LOGS_STDOUT_AND_FILE;

        // Enum constants are compared by identity, which is correct for Java enums.
        if (destination == M800LogsDestination.LOGS_DISABLE) {
            msme_destination = MSMELogsDestination.MSME_LOGS_DISABLED;
        } else if (destination == M800LogsDestination.LOGS_STDOUT) {
            msme_destination = MSMELogsDestination.MSME_LOGS_STDOUT;
        }

        configuration.setLogsDestination(msme_destination);
    }

    @Override
    public void setIceEnabled(boolean enable) {
        configuration.setEnabledICE(enable);
    }

    @Override
    public void addResource(M800ClientConfiguration.M800ClientResource resource) {
        // The cast means only ClientResourceImpl instances are accepted. Any other implementation
        // throws ClassCastException, and a null resource throws NullPointerException on the next
        // line.
        ClientResourceImpl impl = (ClientResourceImpl) resource;
        // The wrapper's native resource is handed to setResource. The Java wrapper itself is not
        // retained.
        configuration.setResource(impl.getNativeResource());
    }

    @Override
    public void setAudioProcessingFeatures(String features) {
        configuration.setAudioProcessingFeatures(features);
    }

    @Override
    public void setDtmfBeepEnabled(boolean enable) {
        configuration.setSupportSendDTMFWithSIPInfo(enable);
    }

    @Override
    public void setDeviceId(String deviceId) {
        configuration.setDeviceId(deviceId);
    }

    @Override
    public void setApplicationId(String applicationId) {
        configuration.setApplicationId(applicationId);
    }

    @Override
    public void setSsoToken(String ssoToken) {
        configuration.setSSOToken(ssoToken);
    }

    @Override
    public void setMssEnabled(boolean enable) {
        configuration.setTargetServerToMSS(enable);
    }

    @Override
    public void setSsoEnabled(boolean enable) {
        configuration.setSupportSSOToken(enable);
    }

    @Override
    public void setCallWaitingDisabled(boolean disabled) {
        configuration.setSupportAutoRejectIncomingPushCallSinceBusy(disabled);
    }

    @Override
    public void setCompatibilityModeEnabled(boolean enable) {
        configuration.setSupportCallingWithoutRegistration(enable);
    }

    @Override
    public void setSessionTimerEnabled(boolean enable) {
        configuration.setSupportSessionTimer(enable);
    }

    @Override
    public void setCaCertPaths(String caCertPaths) {
        // The whole string goes to the native setter unchanged. No splitting into separate paths
        // happens on the Java side.
        configuration.setCaCertPath(caCertPaths);
    }

    @Override
    public String getCaCertPaths() {
        return configuration.caCertPath();
    }

    @Override
    public void setMaxLogFiles(int maxLogFiles) {
        configuration.setPacketLossThreshold(maxLogFiles);
    }

    @Override
    public void setHoldToneFile(String path) {
        configuration.setHoldTone(path);
    }

    @Override
    public void setCallWaitingToneFile(String path) {
        configuration.setCallWaitingToneURL(path);
    }

    @Override
    public void setSrtpMode(int srtpMode) {
        configuration.setMediaSecurity(srtpMode);
    }

    @Override
    public void setPublishEnabled(boolean enable) {
        configuration.setSupportAcknowledgePushCall(enable);
    }

    @Override
    public void setDtlsEnabled(boolean enable) {
        configuration.setSupportCallReconnection(enable);
    }

    @Override
    public void setAudioRtpTimeout(int timeoutMillis) {
        configuration.setCallReconnectionPacketLossThresholdInMs(timeoutMillis);
    }

    @Override
    public void setSessionRefresher(int refresher) {
        configuration.setCallReconnectionMaxRetries(refresher);
    }

    @Override
    public void setMinRegisterTimeout(int timeout) {
        configuration.setCallReconnectionTimeoutInSec(timeout);
    }

    @Override
    public void setPreconditionsEnabled(boolean enable) {
        configuration.setSupportCallFailover(enable);
    }

    @Override
    public void setMinSessionDuration(int millis) {
        configuration.setCallFailoverTimeoutInMs(millis);
    }

    @Override
    public void setAcceptSessionTimer(boolean enable) {
        configuration.setSupportCallReconciliation(enable);
    }

    @Override
    public void setPublishRefreshInterval(int millis) {
        configuration.setCallHeartbeatPeriod(millis);
    }

    @Override
    public void setMaxCalls(long maxCalls) {
        // The long value is forwarded as is, without range checks on the Java side.
        configuration.setMaxCallSessions(maxCalls);
    }

    @Override
    public void setMaxRemoteCalls(long maxRemoteCalls) {
        configuration.setMaxMergedCallSessions(maxRemoteCalls);
    }
    @Override
    public void setMaxHeldCalls(long maxHeldCalls) {
        configuration.setMaxCallPerMergedSession(maxHeldCalls);
    }

    @Override
    public void setVideoCallEnabled(boolean enabled) {
        configuration.setSupportVideoCall(enabled);
    }

    @Override
    public void setRtpShapingMode(final EMsmeMediaType mediaType, long shapingMode) {
        // The shaping mode is set for the given media type only, so audio and video each need
        // their own call.
        configuration.setMediaShapingMode(mediaType, shapingMode);
    }
}
