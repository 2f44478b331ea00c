/*
 * Translates the phone-verification SDK's error enum into the app's own ElvavoError codes through
 * one stateless static lookup, so the rest of the app handles a single error type.
 */
package com.elvavo.elvavo.utils;

import com.m800.phoneverification.api.M800VerificationError;
import com.elvavo.type.ElvavoError;

public class M800PhoneVerificationUtil {

    /**
     * Maps each phone-verification SDK error to the app-wide ElvavoError of the same name. Never
     * returns null, so callers can use the result directly.
     */
    public static ElvavoError toElvavoError(M800VerificationError error) {
        // Guards the switch below, because switching on a null enum throws NullPointerException in
        // Java; a missing SDK error is reported as UNKNOWN instead.
        if (error == null) {
            return ElvavoError.UNKNOWN;
        }

        // Each case pairs one SDK constant with a PHONE_VERIFICATION_-prefixed app code written as
        // an upper-snake form of the SDK name, e.g. NoSIMCard gives
        // PHONE_VERIFICATION_NO_SIM_CARD; the spelling does not always follow word for word
        // (FailedToMakeMOOutgoingCall gives ..._MO_OUT_GOING_CALL), so check the enum rather than
        // deriving a name.
        switch (error) {

            case NotInitialized:
                return ElvavoError.PHONE_VERIFICATION_NOT_INITIALIZED;
            case NoNetwork:
                return ElvavoError.PHONE_VERIFICATION_NO_NETWORK;
            case NoMobileNetwork:
                return ElvavoError.PHONE_VERIFICATION_NO_MOBILE_NETWORK;
            case NoSIMCard:
                return ElvavoError.PHONE_VERIFICATION_NO_SIM_CARD;
            case DualSIMCardIsNotAvailableForMO:
                return ElvavoError.PHONE_VERIFICATION_DUAL_SIM_CARD_IS_NOT_AVAILABLE_FOR_MO;
            case VerificationInProgress:
                return ElvavoError.PHONE_VERIFICATION_VERIFICATION_IN_PROGRESS;
            case PhoneNumberLengthInvalid:
                return ElvavoError.PHONE_VERIFICATION_PHONE_NUMBER_LENGTH_INVALID;
            case PermissionMissing_Internet:
                return ElvavoError.PHONE_VERIFICATION_PERMISSION_MISSING_INTERNET;
            case PermissionMissing_AccessNetworkState:
                return ElvavoError.PHONE_VERIFICATION_PERMISSION_MISSING_ACCESS_NETWORK_STATE;
            case PermissionMissing_CallPhone:
                return ElvavoError.PHONE_VERIFICATION_PERMISSION_MISSING_CALL_PHONE;
            case PermissionMissing_ReadPhoneState:
                return ElvavoError.PHONE_VERIFICATION_PERMISSION_MISSING_READ_PHONE_STATE;
            case PermissionMissing_ReceiveSMS:
                return ElvavoError.PHONE_VERIFICATION_PERMISSION_MISSING_RECEIVE_SMS;
            case VerificationAbortedManually:
                return ElvavoError.PHONE_VERIFICATION_VERIFICATION_ABORTED_MANUALLY;
            case ConnectionError:
                return ElvavoError.PHONE_VERIFICATION_CONNECTION_ERROR;
            case CannotGetAccessNumber:
                return ElvavoError.PHONE_VERIFICATION_CANNOT_GET_ACCESS_NUMBER;
            case FailedToMakeMOOutgoingCall:
                return ElvavoError.PHONE_VERIFICATION_FAILED_TO_MAKE_MO_OUT_GOING_CALL;
            case CannotGetAuthToken:
                return ElvavoError.PHONE_VERIFICATION_CANNOT_GET_AUTH_TOKEN;
            case FailToSendCodeToDevice:
                return ElvavoError.PHONE_VERIFICATION_FAIL_TO_SEND_CODE_TO_DEVICE;
            case NoVerificationIsProcessing:
                return ElvavoError.PHONE_VERIFICATION_NO_VERIFICATION_IS_PROCESSING;
            case VerificationTimeout:
                return ElvavoError.PHONE_VERIFICATION_VERIFICATION_TIMEOUT;
            case MOCallTimeout:
                return ElvavoError.PHONE_VERIFICATION_MO_CALL_TIMEOUT;
            case MTCallTimeout:
                return ElvavoError.PHONE_VERIFICATION_MT_CALL_TIMEOUT;
            case InvalidCountryCodeCallCode:
                return ElvavoError.PHONE_VERIFICATION_INVALID_COUNTRY_CODE_CALL_CODE;
            // Any SDK constant without its own case lands here, so an SDK error needs an explicit
            // case above to get a specific app code rather than UNKNOWN.
            default:
                return ElvavoError.UNKNOWN;
        }
    }
}
