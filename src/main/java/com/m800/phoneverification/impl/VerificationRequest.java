/*
 * Mutable state for one verification attempt, held in public fields that other code reads and
 * updates directly. The constructor stamps startTime with the wall clock and sets the flags to
 * false. The other time fields use -1 to mean not set.
 */
package com.m800.phoneverification.impl;

import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationProgressCallback;

import java.lang.ref.WeakReference;

public class VerificationRequest {

    public M800FlowMode flowMode;
    public String phoneNumber;
    public String countryCode;
    public String callCode;
    public String carrierName;
    public String accessNumber;
    public boolean moCall;
    public boolean connected;
    public boolean finished;
    public int retryCount;
    public boolean cancelled;
    public boolean timedOut;
    public int attemptCount;
    /**
     * The callback is held weakly, so the request does not keep it alive. get() may return null
     * once the callback is collected, and callers must check for that.
     */
    public WeakReference<M800VerificationProgressCallback> callbackRef;
    public String deviceId;
    public String authToken;
    public long timeoutMillis = -1;
    public long lastUpdateTime = -1;
    public long startTime = -1;
    public String verificationCode;
    public String smsCode;

    /**
     * retryCount comes from the caller, while attemptCount stays 0 until other code changes it.
     */
    public VerificationRequest(M800FlowMode flowMode,  String phoneNumber, String countryCode, String callCode, String carrierName, int retryCount, M800VerificationProgressCallback callback) {
        startTime = System.currentTimeMillis();
        this.flowMode = flowMode;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.callCode = callCode;
        this.carrierName = carrierName;
        this.retryCount = retryCount;
        this.connected = false;
        this.finished = false;
        this.callbackRef = new WeakReference<>(callback);
        this.cancelled = false;
        this.timedOut = false;
    }
}
