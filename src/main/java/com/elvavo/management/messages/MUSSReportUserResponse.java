/*
 * A reply with no fields of its own. Its arrival and the inherited requestId confirm the report.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;

/**
 * The server took the report; it carries nothing else.
 */
@JsonTypeName("ReportUserResponse")
public class MUSSReportUserResponse extends MUSSResponse {

    private static final long serialVersionUID = 606998962206128950L;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .toString();
    }
}
