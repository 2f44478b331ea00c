/*
 * Failure reasons for phone verification, each constant carrying a fixed human-readable
 * description that getDescription returns. The PermissionMissing_ entries name the absent Android
 * permission, and the Permission enum maps its manifest permissions onto them.
 */
package com.m800.phoneverification.api;

public enum M800VerificationError {
    /**
     * The constants up to InvalidCountryCodeCallCode describe device state, a concurrent request,
     * or badly formed number input.
     */
    NotInitialized("Please initialized the SDK at least once before starting verification request."),
    NoNetwork("No network(WIFI/DATA connection) connection"),
    NoMobileNetwork("Please make sure you have the mobile network connection ready to make/receive call."),
    NoSIMCard("No SIM Card is plugged which means no phone number can be verified with this device."),
    DualSIMCardIsNotAvailableForMO("If the device is plugged with >1 SIM cards, MO verification flow is not available"),
    VerificationInProgress("Another verification request is in progress, and therefore this new request will not be accepted"),
    PhoneNumberLengthInvalid("Please make sure the phone number is valid."),
    InvalidCountryCodeCallCode("Please make sure the country code and call code are valid"),
    /**
     * Each of these descriptions is the prefix PermissionMissing: followed by the full Android
     * permission name, so the missing permission can be read from the text.
     */
    PermissionMissing_Internet("PermissionMissing:android.permission.INTERNET"),
    PermissionMissing_AccessNetworkState("PermissionMissing:android.permission.ACCESS_NETWORK_STATE"),
    PermissionMissing_CallPhone("PermissionMissing:android.permission.CALL_PHONE"),
    PermissionMissing_ReadPhoneState("PermissionMissing:android.permission.READ_PHONE_STATE"),
    PermissionMissing_ReceiveSMS("PermissionMissing:android.permission.RECEIVE_SMS"),
    /**
     * The remaining constants cover a manual abort, failures of the server, the token or the call,
     * and the three timeouts.
     */
    VerificationAbortedManually("Verification is aborted manually"),
    ConnectionError("Service is currently unavailable"),
    CannotGetAccessNumber("Cannot get access number."),
    FailedToMakeMOOutgoingCall("Cannot make outgoing call for MO verification. Please check 1. any Context provided? 2. any native application to make a GSM call?"),
    CannotGetAuthToken("Cannot get Authorization to proceed"),
    FailToSendCodeToDevice("Fail to send Code to the device"),
    NoVerificationIsProcessing("No IVR/SMS verification request is under processing, you should not call this method."),
    VerificationTimeout("The entire verification takes too long."),
    MOCallTimeout("The MO call cannot be ended within the reasonable time, will end the call now."),
    MTCallTimeout("It takes too long to wait for the incoming MT call. Please check if the entered number is correct.");

    /**
     * The constructor sets it once, and nothing in this enum changes it afterwards.
     */
    private String description;
    private M800VerificationError(String description) {
        this.description = description;
    }

    /**
     * Returns the text given at declaration; for example, NoSIMCard yields the sentence saying no
     * SIM card is plugged.
     */
    public String getDescription() {
        return description;
    }
}
