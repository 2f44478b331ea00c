/*
 * A bean read from a MUMS reply when the caller names this class. pushToken is its only field of
 * its own, and requestId comes from MUMSResponse.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * The push token the server now holds for the device.
 */
@JsonTypeName("UpdatePushTokenResponse")
public class MUMSUpdatePushTokenResponse extends MUMSResponse {

    private static final long serialVersionUID = 3095918342064349844L;

    /**
     * Null if the reply has no "pushToken" property.
     */
    private String pushToken;

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("pushToken", pushToken)
                .toString();
    }
}
