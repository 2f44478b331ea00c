/*
 * A request naming two users: the reporter through the inherited username and carrierName, and the
 * reported user through the two target fields.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * Reports the target user for abuse.
 */
@JsonTypeName("ReportUserRequest")
public class MUSSReportUserRequest extends MUSSRequest {

    private static final long serialVersionUID = 172617846221897626L;

    /**
     * A user is identified by username and carrier together, so both target fields are needed.
     */
    private String targetUsername;
    private String targetCarrierName;

    public String getTargetUsername() {
        return targetUsername;
    }

    public void setTargetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
    }

    public String getTargetCarrierName() {
        return targetCarrierName;
    }

    public void setTargetCarrierName(String targetCarrierName) {
        this.targetCarrierName = targetCarrierName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("username", username)
                .add("carrierName", carrierName)
                .add("targetUsername", targetUsername)
                .add("targetCarrierName", targetCarrierName)
                .toString();
    }
}
