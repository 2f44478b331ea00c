package com.elvavo.type;

/**
 * Result codes of the SDK. Send methods return getCode() (NO_ERROR when the request went out), and
 * IQ errors carry the error through ElvavoPacketError. Codes received from the server (the
 * management-error extension) are mapped back with fromCode; a code that matches no constant gives
 * UNKNOWN.
 * <p>
 * Local conditions use small positive codes, XMPP error conditions the matching HTTP status, the
 * server's DC errors their own five-digit code and phone verification the 3000 range. -1 and the
 * file transfer codes 900 and 901 are left free because callers mix them with these codes.
 */
public enum ElvavoError {
    NO_ERROR(0, "No error"),
    NOT_CONNECTED_SERVER(1, "Not connected to the server"),
    NETWORK_NOT_AVAILABLE(2, "Network is not available"),
    SDK_TIMEOUT(3, "The request timed out"),
    PACKET_ID_NOT_EQUAL(4, "The response does not match the request"),
    INVALID_PACKET(5, "Invalid packet"),
    ILLEGAL_STATE(6, "The operation is not allowed in the current state"),
    UNKNOWN_USER(7, "The user is not known"),
    STREAM_NO_AUTHORIZED(8, "Not authorized to open the stream"),
    INVALID_NUMBER_FORMAT(9, "Invalid number format"),
    GENERIC_OPERATION_NOT_DEFINED(10, "The operation is not defined"),

    BAD_REQUEST(400, "Bad request"),
    FORBIDDEN(403, "Forbidden"),
    ITEM_NOT_FOUND(404, "Item not found"),
    CONFLICT(409, "Conflict"),
    INTERNAL_SERVER_ERROR(500, "Internal server error"),
    NOT_IMPLEMENTED(501, "Not implemented"),
    INTERNAL_SERVER_ERROR_2(502, "Internal server error"),
    GROUPCHAT_ITEM_NOT_FOUND(1404, "The group chat item was not found"),

    /** Sign-up: the number must be verified (by SMS or call) first; the same code as HttpError.VERIFICATION_REQUIRED. */
    VALIDATION_NEEDED(40003, "The number must be verified"),
    /** Sign-up: the number is not of a type that can sign up; the same code as HttpError.INVALID_PHONE_NUMBER. */
    INVALID_NUMBER_TYPE(40001, "Invalid number type"),
    DC_40008_INVALID_PARAMETER(40008, "Invalid parameter"),
    DC_41003_SUBSCRIBER_NOT_FOUND(41003, "Subscriber not found"),

    PHONE_VERIFICATION_NOT_INITIALIZED(3001, "Phone verification is not initialized"),
    PHONE_VERIFICATION_NO_NETWORK(3002, "No network connection"),
    PHONE_VERIFICATION_NO_MOBILE_NETWORK(3003, "No mobile network connection"),
    PHONE_VERIFICATION_NO_SIM_CARD(3004, "No SIM card"),
    PHONE_VERIFICATION_DUAL_SIM_CARD_IS_NOT_AVAILABLE_FOR_MO(3005, "MO verification is not available with two SIM cards"),
    PHONE_VERIFICATION_VERIFICATION_IN_PROGRESS(3006, "Another verification is in progress"),
    PHONE_VERIFICATION_PHONE_NUMBER_LENGTH_INVALID(3007, "Invalid phone number length"),
    PHONE_VERIFICATION_INVALID_COUNTRY_CODE_CALL_CODE(3008, "Invalid country code or call code"),
    PHONE_VERIFICATION_PERMISSION_MISSING_INTERNET(3009, "Permission missing: INTERNET"),
    PHONE_VERIFICATION_PERMISSION_MISSING_ACCESS_NETWORK_STATE(3010, "Permission missing: ACCESS_NETWORK_STATE"),
    PHONE_VERIFICATION_PERMISSION_MISSING_CALL_PHONE(3011, "Permission missing: CALL_PHONE"),
    PHONE_VERIFICATION_PERMISSION_MISSING_READ_PHONE_STATE(3012, "Permission missing: READ_PHONE_STATE"),
    PHONE_VERIFICATION_PERMISSION_MISSING_RECEIVE_SMS(3013, "Permission missing: RECEIVE_SMS"),
    PHONE_VERIFICATION_VERIFICATION_ABORTED_MANUALLY(3014, "Verification was aborted"),
    PHONE_VERIFICATION_CONNECTION_ERROR(3015, "Verification service is unavailable"),
    PHONE_VERIFICATION_CANNOT_GET_ACCESS_NUMBER(3016, "Cannot get an access number"),
    PHONE_VERIFICATION_FAILED_TO_MAKE_MO_OUT_GOING_CALL(3017, "Cannot make the verification call"),
    PHONE_VERIFICATION_CANNOT_GET_AUTH_TOKEN(3018, "Cannot get authorization"),
    PHONE_VERIFICATION_FAIL_TO_SEND_CODE_TO_DEVICE(3019, "Cannot send the code to the device"),
    PHONE_VERIFICATION_NO_VERIFICATION_IS_PROCESSING(3020, "No verification is in progress"),
    PHONE_VERIFICATION_VERIFICATION_TIMEOUT(3021, "Verification timed out"),
    PHONE_VERIFICATION_MO_CALL_TIMEOUT(3022, "The verification call timed out"),
    PHONE_VERIFICATION_MT_CALL_TIMEOUT(3023, "No verification call was received in time"),

    UNKNOWN(999, "Unknown error");

    private final int code;
    private final String description;

    ElvavoError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Never returns null: a code that matches no constant gives UNKNOWN.
     */
    public static ElvavoError fromCode(int code) {
        for (ElvavoError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
