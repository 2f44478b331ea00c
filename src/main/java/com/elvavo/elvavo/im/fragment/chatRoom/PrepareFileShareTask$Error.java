package com.elvavo.elvavo.im.fragment.chatRoom;

/**
 * The codes are negative so they cannot collide with a file size. fromCode maps any unknown code
 * to UNKNOWN.
 */
public enum PrepareFileShareTask$Error {
        NOT_SUPPORTED_TYPE(-10),
        FILE_SIZE_LIMIT(-20),
        NO_CONNECTION(-30),
        UNKNOWN(-40);

        private long errorCode;

        PrepareFileShareTask$Error(long errorCode) {
            this.errorCode = errorCode;
        }

        public long getErrorCode() {
            return errorCode;
        }

        static PrepareFileShareTask$Error fromCode(long errorCode) {
            for (PrepareFileShareTask$Error error : PrepareFileShareTask$Error.values()) {
                if (errorCode == error.getErrorCode()) return error;
            }
            return PrepareFileShareTask$Error.UNKNOWN;
        }
    }
