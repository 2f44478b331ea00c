package com.elvavo.network;

/**
 * Error codes of the management server's HTTP sign-up and validation API (the "code" of
 * {"error":{...}}), plus SIGNUP_CERTIFICATE_PINNING_FAILURE, which the client reports itself when
 * the server's certificate does not match the pinned keys. The callers pass codes around as the
 * message text of an exception, so every code is a distinct number.
 */
public enum HttpError {
    INVALID_PHONE_NUMBER(40001),
    INVALID_VALIDATION_CODE(40002),
    VERIFICATION_REQUIRED(40003),
    ALREADY_ADDITIONAL_IDENTITY(40901),
    TOO_MANY_REQUESTS(42901),
    INTERNAL_SERVER_ERROR(50001),
    SERVICE_UNAVAILABLE(50301),
    SIGNUP_CERTIFICATE_PINNING_FAILURE(90001);

    private final int code;

    HttpError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Temporary server conditions: the request is sent again (to the other host).
     */
    public static boolean isSignUpRetryCode(int code) {
        return code == INTERNAL_SERVER_ERROR.code || code == SERVICE_UNAVAILABLE.code;
    }

    /**
     * The number must be verified (by SMS or call) before it can sign up.
     */
    public static boolean isVerificationRequired(int code) {
        return code == VERIFICATION_REQUIRED.code;
    }

    /**
     * The verification code entered is wrong.
     */
    public static boolean isInvalidCode(int code) {
        return code == INVALID_VALIDATION_CODE.code;
    }

    public static boolean isInvalidPhoneNumber(int code) {
        return code == INVALID_PHONE_NUMBER.code;
    }

    public static boolean isTooManyRequests(int code) {
        return code == TOO_MANY_REQUESTS.code;
    }

    /**
     * The number is already an additional identity of another account.
     */
    public static boolean isAlreadyAdditionalIdentity(int code) {
        return code == ALREADY_ADDITIONAL_IDENTITY.code;
    }

    /**
     * Any error on the server's side (the 5xxxx codes).
     */
    public static boolean isServerIssue(int code) {
        return code >= 50000 && code < 60000;
    }

    public static boolean isCertificatePinningFailure(int code) {
        return code == SIGNUP_CERTIFICATE_PINNING_FAILURE.code;
    }
}
