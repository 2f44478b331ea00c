/*
 * Holds the fields that the MUMS requests share, with the getters and setters through which
 * Jackson reads and writes them. The class-level @JsonTypeInfo writes each subclass's type name
 * into "@type". A subclass without @JsonTypeName would get Jackson's default name, its simple
 * class name, which the server may not know.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Base of the requests to the user management server (MUMS). They are written as JSON with the
 * subclass's @JsonTypeName in the "@type" property, which the server dispatches on, and carry the
 * requesting user, device and app.
 */
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "@type")
public abstract class MUMSRequest implements Serializable {

    private static final long serialVersionUID = 4187296640152278830L;

    /**
     * Protected so subclass toString methods can read these directly instead of going through the
     * getters.
     */
    protected String requestId;
    protected String username;
    protected String carrierName;
    protected String deviceId;
    protected String applicationKey;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    /**
     * toStringHelper(this) prints the runtime class's simple name. Subclasses override this to add
     * their own fields, so they must repeat these five, or the fields drop out of their output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("deviceId", deviceId)
                .add("applicationKey", applicationKey)
                .toString();
    }
}
