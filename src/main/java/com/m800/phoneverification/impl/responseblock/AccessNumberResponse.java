/*
 * Gson-mapped response holding accessNumber, which stays null when the JSON omits that key.
 */
package com.m800.phoneverification.impl.responseblock;

import com.google.gson.annotations.SerializedName;

/**
 * Access number response
 */
public class AccessNumberResponse {

    @SerializedName("accessNumber")
    public String accessNumber;

    public String getAccessNumber() {
        return this.accessNumber;
    }
}
