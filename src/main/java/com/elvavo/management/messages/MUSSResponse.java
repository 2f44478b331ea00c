package com.elvavo.management.messages;

import java.io.Serializable;

/**
 * Base of the responses of the user search server (MUSS). They are read as the subclass the caller expects; a
 * "@type" property in the JSON is not needed for that and is ignored like any unknown property.
 */
public abstract class MUSSResponse implements Serializable {

    private static final long serialVersionUID = 19910671319939L;

    protected String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
