/*
 * Hooks supplied by the caller for a verification: they provide a Context and receive progress
 * updates, the final record and free-text messages.
 */
package com.m800.phoneverification.api;

import android.content.Context;

public abstract class M800VerificationProgressCallback {

    public abstract Context getContext();

    public abstract void onProgress(M800FlowMode modeIncoming, String phoneNumber, int attemptCount);
    public abstract void onComplete(M800VerificationRecord record);
    public abstract void onMessage(String message);

}
