package com.m800.phoneverification.impl.responseblock;

import com.google.gson.annotations.SerializedName;

/**
 * Core invoke response: the request it answers and the values the flow goes on with. The
 * controllers keep dialedNumber as the flow's authorization token and verificationCode as the
 * base URL of the flow's later requests.
 */
public class CoreInvokeResponse {

    @SerializedName("requestId")
    public String requestId;

    @SerializedName("dialedNumber")
    public String dialedNumber;

    @SerializedName("verificationCode")
    public String verificationCode;

    public String getRequestId() {
        return this.requestId;
    }

    public String getDialedNumber() {
        return this.dialedNumber;
    }

    public String getVerificationCode() {
        return this.verificationCode;
    }
}
