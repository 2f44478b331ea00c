package com.elvavo.management.messages;

import com.google.common.base.MoreObjects;
import java.io.Serializable;

/**
 * The "error" object of an HTTP error reply of the management server,
 * {"error":{"code":N,"message":"..."}}; code is checked with HttpError.
 */
public class ErrorResponse implements Serializable {

    private static final long serialVersionUID = 327291199531835313L;

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("code", code)
                .add("message", message)
                .toString();
    }
}
