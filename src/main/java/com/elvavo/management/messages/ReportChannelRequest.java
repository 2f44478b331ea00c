/*
 * Unlike the MUMS and MUSS requests, it has no base class and no Jackson type annotation, so it is
 * written as a plain object with these three fields and no "@type".
 */
package com.elvavo.management.messages;

import com.google.common.base.MoreObjects;
import java.io.Serializable;

/**
 * Reports a channel, sent as JSON in a ReportChannelIQ.
 */
public class ReportChannelRequest implements Serializable {

    private static final long serialVersionUID = 4541891466092306725L;

    private String deviceId;
    private String channelId;
    /**
     * Free text sent with the report; nothing here checks or limits it.
     */
    private String message;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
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
                .add("deviceId", deviceId)
                .add("channelId", channelId)
                .add("message", message)
                .toString();
    }
}
