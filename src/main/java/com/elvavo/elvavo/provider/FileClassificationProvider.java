package com.elvavo.elvavo.provider;

import com.m800.sdk.IM800Message;
import com.elvavo.provider.IFileShareClassificationProvider;

import java.net.URLConnection;

public class FileClassificationProvider implements IFileShareClassificationProvider {
    @Override
    public String getClassification(String path) {
        // The lookup goes by file name extension. An unknown extension yields null, which
        // getMessageContentType maps to unsupport.
        return URLConnection.getFileNameMap().getContentTypeFor(path);
    }

    @Override
    public IM800Message.MessageContentType getMessageContentType(String contentType) {
        return FileClassificationProvider$ClassificationMimeType.fromMimeType(contentType);
    }
}
