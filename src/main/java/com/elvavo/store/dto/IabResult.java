/*
 * Holds the outcome of a billing call as an immutable response code and message. isSuccess and
 * isFailure look only at the code, comparing it with zero, so the message never changes the
 * verdict.
 */
package com.elvavo.store.dto;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class IabResult {
    /**
     * Codes 0 to 8 follow the billing service's response codes; GoogleIabHelper adds its own
     * negative codes beside them, and isSuccess counts those as failures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
