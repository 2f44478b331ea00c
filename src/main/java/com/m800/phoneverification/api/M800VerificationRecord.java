/*
 * Mutable holder for the outcome of one verification: flow mode, start and end times, success
 * flag, phone number, error and description. Fields stay null, false or 0 until a setter is
 * called, and the setters do no validation.
 */
package com.m800.phoneverification.api;

public class M800VerificationRecord {

    private M800FlowMode flowMode;
    private long startTime;
    private long endTime;
    private boolean success;
    private String phoneNumber;
    /**
     * Error and description are independent fields; setting the error does not fill the
     * description from getDescription.
     */
    private M800VerificationError error;
    private String description;

    public void setFlowMode(M800FlowMode flowMode) {
        this.flowMode = flowMode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public M800VerificationError getError() {
        return error;
    }

    public void setError(M800VerificationError error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
