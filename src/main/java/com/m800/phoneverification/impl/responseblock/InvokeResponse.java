/*
 * Gson-mapped response for a check request. Absent keys leave failureReason null and
 * requestInProcess false, which is indistinguishable from an explicit false.
 */
package com.m800.phoneverification.impl.responseblock;

import com.google.gson.annotations.SerializedName;

/**
 * Check request response
 */
public class InvokeResponse {

    @SerializedName("failureReason")
    public String failureReason;

    @SerializedName("requestInProcess")
    public boolean requestInProcess;

    public String getFailureReason() {
        return this.failureReason;
    }

    public boolean getRequestInProcess() {return this.requestInProcess;}
}
