package com.m800.msme.api;

import com.m800.msme.jni.EMsmeMediaType;

/**
 * Mostly write-only: only device id, session token and user agent can be read back.
 */
public abstract class M800ClientConfiguration {
    /**
     * Values are 0 to 2 and not final. M800ClientPurpose has no none entry and its ordinals are 0
     * and 1, so these ints do not equal those ordinals.
     */
    public static int PURPOSE_NONE = 0;
    public static int PURPOSE_NORMAL = 1;
    public static int PURPOSE_PROCESS_PUSH = 2;

    public abstract String getDeviceId();

    public abstract String getSessionToken();

    public abstract String getUserAgent();

    public abstract void setAppId(String appId);

    public abstract void setAppSecret(String appSecret);

    public abstract void setAudioEnabled(boolean enabled);

    public abstract void setAutoGainControl(boolean enabled);

    public abstract void setBackgroundMode(boolean enabled);

    /**
     * Units sit in the names: bytes here, milliseconds for poll interval and timeout.
     */
    public abstract void setBufferSizeBytes(long bytes);

    public abstract void setCarrier(String carrier);

    public abstract void setDebugMode(boolean enabled);

    public abstract void setDeviceId(String deviceId);

    public abstract void setDtxEnabled(boolean enabled);

    public abstract void setEchoCancellation(boolean enabled);

    public abstract void setLoggingEnabled(boolean enabled);

    public abstract void setLogsDestination(M800LogsDestination m800LogsDestination);

    public abstract void setMaxBitrate(int bitrate);

    public abstract void setMaxCalls(int maxCalls);

    public abstract void setMaxPort(int port);

    /**
     * Takes a per-media-type bitrate as a long, while setMaxBitrate takes an int.
     */
    public abstract void setMediaBitrate(EMsmeMediaType mediaType, long bitrate);

    public abstract void setMinPort(int port);

    public abstract void setNoiseSuppression(boolean enabled);

    public abstract void setPollIntervalMillis(long millis);

    public abstract void setPort(int port);

    public abstract void setPriority(int priority);

    public abstract void setProxyHost(String host);

    public abstract void setProxyUser(String user);

    public abstract void setRealm(String realm);

    public abstract void setRegion(String region);

    public abstract void setResource(M800ClientConfiguration$M800ClientResource resource);

    public abstract void setRetryCount(int count);

    public abstract void setSecureConnection(boolean enabled);

    public abstract void setServerHost(String host);

    public abstract void setSessionToken(String sessionToken);

    public abstract void setSrtpEnabled(boolean enabled);

    public abstract void setTimeoutMillis(long millis);

    public abstract void setUserAgent(String userAgent);

    public abstract void setVideoEnabled(boolean enabled);

    public abstract void setVideoHardwareEncode(boolean enabled);
}
