package com.elvavo.management.messages;

import java.io.Serializable;

/**
 * Base of the responses of the user management server (MUMS). They are read as the subclass the caller expects; a
 * "@type" property in the JSON is not needed for that and is ignored like any unknown property.
 */
public abstract class MUMSResponse implements Serializable {

    private static final long serialVersionUID = 26641150081815L;

    protected String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
