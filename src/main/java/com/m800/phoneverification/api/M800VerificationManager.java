/*
 * Entry point for phone verification, built as a lazily created singleton. getInstance builds a
 * VerificationManagerImpl on its first call and returns that same object afterwards. The methods
 * here only return fixed defaults (nothing, false, null, true), so a subclass that does not
 * override them keeps those results.
 */
package com.m800.phoneverification.api;

import android.app.Application;
import android.content.Context;

import com.m800.phoneverification.impl.VerificationManagerImpl;

public abstract class M800VerificationManager {
    private static M800VerificationManager instance;
    /**
     * The field is assigned only while it is null, so every later call returns the object made on
     * the first call.
     */
    public static M800VerificationManager getInstance() {
        if(instance == null) {
            instance = new VerificationManagerImpl();
        }
        return instance;
    }

    public void initialize(String ivsServerScheme, String ivsServerIp,
                      String deviceUid, String clientId, String clientSecret, M800FlowMode[] allowedModes) {

    }

    public boolean isInitialized() { return false; }

    /**
     * This default returns null rather than an M800VerificationError.
     */
    public M800VerificationError startVerification(Application application,
                                                  String phoneNumber,
                                                  String countryCode,
                                                  String callCode,
                                                  M800VerificationProgressCallback callback) {
        return null;
    }

    public String getVersionName(Context context) {
        return null;
    }


    /* Verification will timeout in x millis. Call this to specify the time out value */
    public void setTimeoutMillis(long timeoutMillis) {

    }

    /**
     * Tells the manager the number has been verified by other means.
     */
    public void notifyVerified() {

    }

    public boolean isEnabled() { return true; }

}
