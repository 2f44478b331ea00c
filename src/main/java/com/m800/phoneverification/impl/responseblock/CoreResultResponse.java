/*
 * Gson-mapped result block. result is false and failureReason null when their JSON keys are
 * absent, so a missing result reads as failure.
 */
package com.m800.phoneverification.impl.responseblock;

import com.google.gson.annotations.SerializedName;

/**
 * Simple JSON result response
 */
public class CoreResultResponse {

    @SerializedName("result")
    public boolean result;

    @SerializedName("failureReason")
    public String failureReason;

    public boolean getResult() {
        return this.result;
    }

    public String getFailureReason() {
        return this.failureReason;
    }
}
