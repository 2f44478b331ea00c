package com.elvavo.management.messages;

import java.io.Serializable;

/**
 * Base of the responses of the credit server (MCES). They are read as the subclass the caller expects; a
 * "@type" property in the JSON is not needed for that and is ignored like any unknown property.
 */
public abstract class MCESResponse implements Serializable {

    private static final long serialVersionUID = 22949812934967L;

    protected String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
