/*
 * Abstract settings holder handed to M800Client.configure. It covers credentials, server
 * resources, logging, media and session options, tone files, and call limits. Each option has its
 * own setter, so the order of setting does not appear in this API.
 */
package com.m800.msme.api;

import com.m800.msme.jni.EMsmeMediaType;

/**
 * Mostly write-only: only username, carrier and CA certificate paths can be read back.
 */
public abstract class M800ClientConfiguration {
    /**
     * These ints parallel M800ClientPurpose, but NONE has no enum counterpart, and
     * Normal.ordinal() is 0 while PURPOSE_NORMAL is 1, so an ordinal cannot stand in for these
     * values.
     */
    public static int PURPOSE_NONE = 0;
    public static int PURPOSE_NORMAL = 1;
    public static int PURPOSE_PROCESS_PUSH = 2;

    /**
     * The value setSrtpMode takes to switch SRTP on.
     */
    public static int SRTP_MODE_ENABLED = 1;

    public abstract String getUsername();

    public abstract void setUsername(String username);

    public abstract String getCarrier();

    public abstract void setCarrier(String carrier);

    /**
     * The password has a setter only.
     */
    public abstract void setPassword(String password);

    public abstract void setLogPath(String logPath);

    public abstract void setLogsDestination(M800LogsDestination destination);

    public abstract void setIceEnabled(boolean enable);

    /**
     * Takes one resource per call; each resource describes a host, port, type, protocol and
     * priority.
     */
    public abstract void addResource(M800ClientResource resource);

    public abstract void setAudioProcessingFeatures(String features);

    public abstract void setDtmfBeepEnabled(boolean enable);

    public abstract void setDeviceId(String deviceId);

    public abstract void setApplicationId(String applicationId);

    public abstract void setSsoToken(String ssoToken);

    public abstract void setMssEnabled(boolean enable);

    public abstract void setSsoEnabled(boolean enable);

    public abstract void setCallWaitingDisabled(boolean disabled);

    public abstract void setCompatibilityModeEnabled(boolean enable);

    public abstract void setSessionTimerEnabled(boolean enable);

    /**
     * Paths are passed as one string and read back unchanged through getCaCertPaths.
     */
    public abstract void setCaCertPaths(String caCertPaths);

    public abstract String getCaCertPaths();

    public abstract void setMaxLogFiles(int maxLogFiles);

    public abstract void setHoldToneFile(String path);

    public abstract void setCallWaitingToneFile(String path);

    public abstract void setSrtpMode(int srtpMode);

    public abstract void setPublishEnabled(boolean enable);

    public abstract void setDtlsEnabled(boolean enable);

    /**
     * The parameter names give milliseconds here and for setMinSessionDuration and
     * setPublishRefreshInterval; setMinRegisterTimeout names no unit.
     */
    public abstract void setAudioRtpTimeout(int timeoutMillis);

    public abstract void setSessionRefresher(int refresher);

    public abstract void setMinRegisterTimeout(int timeout);

    public abstract void setPreconditionsEnabled(boolean enable);

    public abstract void setMinSessionDuration(int millis);

    public abstract void setAcceptSessionTimer(boolean enable);

    public abstract void setPublishRefreshInterval(int millis);

    /**
     * Call limits are longs, set separately for total, remote and held calls.
     */
    public abstract void setMaxCalls(long maxCalls);

    public abstract void setMaxRemoteCalls(long maxRemoteCalls);

    public abstract void setMaxHeldCalls(long maxHeldCalls);

    public abstract void setVideoCallEnabled(boolean enabled);

    /**
     * Shaping is set per media type, so audio and video can use different modes.
     */
    public abstract void setRtpShapingMode(EMsmeMediaType mediaType, long shapingMode);

    /**
     * Has no value for PURPOSE_NONE.
     */
    public enum M800ClientPurpose {
        Normal,
        ProcessPush
    }

    /**
     * One server the engine may use (an SBC or SBC_PUSH allocation at a priority). The port is an int.
     */
    public static abstract class M800ClientResource {
        public abstract String getHost();

        public abstract void setHost(String host);

        public abstract int getPort();

        public abstract void setPort(int port);

        public abstract String getType();

        public abstract void setType(String type);

        public abstract String getProtocol();

        public abstract void setProtocol(String protocol);

        /**
         * Priority is a String, so comparing priorities numerically requires parsing it.
         */
        public abstract String getPriority();

        public abstract void setPriority(String priority);
    }
}
