/*
 * Error code and description the service may put in a reply, filled by Gson from JSON fields of
 * those names.
 */
package com.zalnomex.core.gfycatapi.pojo;

import com.google.gson.annotations.SerializedName;

public class ErrorMessage {
    @SerializedName("code")
    String code;

    @SerializedName("description")
    String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
