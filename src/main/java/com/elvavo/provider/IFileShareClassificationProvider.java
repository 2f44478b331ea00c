package com.elvavo.provider;

import com.m800.sdk.IM800Message;

/**
 * Converts between a content type string and a classification, both ways.
 */
public interface IFileShareClassificationProvider {
    /**
     * Get file share classification
     */
    String getClassification(String contentType);

    /**
     * Get content type by classification
     */
    IM800Message.MessageContentType getMessageContentType(String classification);

}
