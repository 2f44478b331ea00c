/*
 * Lists the outcomes a transfer reports through onTransferFinished, each with a numeric code and a
 * message: negative codes are failures, 0 is cancellation and 1 is success.
 */
package com.elvavo.elvavo.backup;

public enum OperationResult {
    FAILED_CLOUD_SYNC(-5, "Google authentication needed"),
    FAILED_NO_CONNECTION(-4, "No connection"),
    FAILED_NOT_ENOUGH_CLOUD_SPACE(-3, "Not enough Google Drive space"),
    FAILED_NOT_ENOUGH_LOCAL_SPACE(-2, "Not enough local space"),
    FAILED_UNKNOWN(-1, "Error Unknown"),
    CANCELED(0, "Operation Cancelled"),
    EXECUTED(1, "Operation Executed");

    private final int code;
    private final String message;

    OperationResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Uses an identity comparison, so a null result gives false.
     */
    public static boolean isExecuted(OperationResult result) {
        return EXECUTED == result;
    }

    public static boolean isCanceled(OperationResult result) {
        return CANCELED == result;
    }

    public static boolean isCloudSyncFailed(OperationResult result) {
        return FAILED_CLOUD_SYNC == result;
    }

    /**
     * Only a missing connection or a lack of local or cloud space counts as recoverable;
     * FAILED_CLOUD_SYNC and FAILED_UNKNOWN do not, and a null result throws at the switch.
     */
    public static boolean isRecoverableFailure(OperationResult result) {
        switch (result) {
            case FAILED_NO_CONNECTION:
            case FAILED_NOT_ENOUGH_LOCAL_SPACE:
            case FAILED_NOT_ENOUGH_CLOUD_SPACE:
                return true;
            default:
                return false;
        }
    }
}
