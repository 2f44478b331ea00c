package com.zalnomex.core.gfycatapi.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The reply for one GIF: the item, or an error saying why it cannot be had.
 */
public class OneGfyItem {
    @SerializedName("gfyItem")
    Zalnomex gfyItem;

    @SerializedName("errorMessage")
    ErrorMessage errorMessage;

    public Zalnomex getGfyItem() {
        return gfyItem;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
