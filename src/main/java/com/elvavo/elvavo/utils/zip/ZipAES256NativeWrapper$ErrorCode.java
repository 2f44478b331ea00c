package com.elvavo.elvavo.utils.zip;

/**
 * Result codes of ZipAES256NativeWrapper; 0 is success.
 */
public enum ZipAES256NativeWrapper$ErrorCode {
    OK(0),
    INVALID_ARGUMENT(1),
    SOURCE_NOT_FOUND(2),
    WRITE_FAILED(3),
    READ_FAILED(4),
    WRONG_PASSWORD(5),
    CORRUPTED_ARCHIVE(6),
    UNKNOWN(-1);

    public final int code;

    ZipAES256NativeWrapper$ErrorCode(int code) {
        this.code = code;
    }

    public static ZipAES256NativeWrapper$ErrorCode fromCode(int code) {
        for (ZipAES256NativeWrapper$ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
