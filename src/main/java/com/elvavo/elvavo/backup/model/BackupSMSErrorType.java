package com.elvavo.elvavo.backup.model;

import com.elvavo.database.DBSmsMessage;

/**
 * Outcome of an SMS in a backup, stored by error code.
 */
public enum BackupSMSErrorType {
    NONE(0, DBSmsMessage.SmsError.NoError),
    NO_RESPONSE(-1, DBSmsMessage.SmsError.NotYetResponse),
    NOT_ENOUGH_MONEY(1, DBSmsMessage.SmsError.NotEnoughMoney),
    PARTIALLY_FAILED(2, DBSmsMessage.SmsError.PartiallyFailed),
    UNKNOWN(99, DBSmsMessage.SmsError.Unknown);

    private final int errorCode;
    private final DBSmsMessage.SmsError smsError;

    BackupSMSErrorType(int errorCode, DBSmsMessage.SmsError smsError) {
        this.errorCode = errorCode;
        this.smsError = smsError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Unknown codes read as UNKNOWN.
     */
    public static BackupSMSErrorType fromErrorCode(int errorCode) {
        for (BackupSMSErrorType value : values()) {
            if (value.errorCode == errorCode) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public static BackupSMSErrorType fromSmsError(DBSmsMessage.SmsError smsError) {
        for (BackupSMSErrorType value : values()) {
            if (value.smsError == smsError) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * A delivered receipt always restores as NoError; otherwise the stored type decides, and a
     * missing one means no response yet.
     */
    public static DBSmsMessage.SmsError toSmsError(BackupSMSErrorType errorType, boolean delivered) {
        if (delivered) {
            return DBSmsMessage.SmsError.NoError;
        }
        return errorType == null ? DBSmsMessage.SmsError.NotYetResponse : errorType.smsError;
    }
}
