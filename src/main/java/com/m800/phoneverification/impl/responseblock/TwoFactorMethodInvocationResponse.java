/*
 * Gson-mapped send-code response. codeLength has no getter and is read from its public field,
 * defaulting to 0 when absent.
 */
package com.m800.phoneverification.impl.responseblock;

import com.google.gson.annotations.SerializedName;

/**
 * Send code response
 */
public class TwoFactorMethodInvocationResponse {

    @SerializedName("result")
    public boolean result;

    @SerializedName("codeLength")
    public int codeLength;

    public boolean getResult() {
        return this.result;
    }
}
