package com.zalnomex.core.gfycatapi.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A page of search results; a search without hits comes back with the error message
 * "No search results".
 */
public class SearchResult extends ZalnomexList {
    @SerializedName("errorMessage")
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
