/*
 * Maps file paths to MIME types, and MIME types to message content categories. getClassification
 * guesses the type from the file name using the JDK's file name map. getMessageContentType looks
 * that type up in the enum's fixed lists. A path whose type cannot be guessed gives null, which
 * fromMimeType turns into unsupport.
 */
package com.elvavo.elvavo.provider;

import com.m800.sdk.IM800Message;
import com.elvavo.provider.IFileShareClassificationProvider;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

public class FileClassificationProvider implements IFileShareClassificationProvider {
    @Override
    public String getClassification(String path) {
        // The lookup works from the file name, not the file content, and returns null when the
        // extension is not known.
        return URLConnection.getFileNameMap().getContentTypeFor(path);
    }

    @Override
    public IM800Message.MessageContentType getMessageContentType(String contentType) {
        return ClassificationMimeType.fromMimeType(contentType);
    }

    public enum ClassificationMimeType {
        IMAGE(new String[]{
                "image/jpeg",
                "image/gif",
                "image/png",
                "image/*"
        }, IM800Message.MessageContentType.image),
        AUDIO(new String[]{
                "audio/mpeg", //.mp3
                "audio/x-m4a", // .m4a
                "audio/x-wav", // .wav
                "audio/mp4a-latm",
                "audio/mp4",
                "audio/*",
                "audio/mp3",
                "audio/ogg",
                "application/ogg",
                "audio/aac",
                "audio/eac3",
                "audio/3gpp",
                "audio/amr-wb",
                "audio/mka"
        }, IM800Message.MessageContentType.audio),
        VIDEO(new String[]{
                "video/mp4",
                "video/mpeg", //.mpeg
                "video/x-msvideo", // .avi
                "video/avi", //.avi
                "video/quicktime", //.mov
                "video/x-m4v",
                "video/x-ms-wmv",
                "video/*",
                "video/webm"
        }, IM800Message.MessageContentType.video),
        TEXT(new String[]{
                "text/plain"
        }, IM800Message.MessageContentType.normal),
        DOCUMENT(new String[]{
                "application/pdf",
                "application/msword", //.doc
                "application/vnd.ms-excel", //.xls
                "application/vnd.openxmlformats",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", //MS .docx
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", //MS .pptx
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // MS .xlsx
                "application/vnd.ms-powerpoint", // MS .ppt
                "application/vnd.openofficeorg.extension"
        }, IM800Message.MessageContentType.file),
        OTHER(new String[]{
                "application/x-zip-compressed",
                "application/x-rar-compressed",
                "application/octet-stream",
                "application/rar",
                "application/x-7z-compressed",
                "text/calendar", //.ics
                "application/zip",
                "application/*",
                "text/x-vcard" //.vcf
        }, IM800Message.MessageContentType.file);

        private List<String> mimeTypes;
        private IM800Message.MessageContentType contentType;

        ClassificationMimeType(String[] mimeTypes, IM800Message.MessageContentType contentType) {
            // Arrays.asList gives a fixed-size list backed by the array, so contains is a linear
            // scan of a few entries.
            this.mimeTypes = Arrays.asList(mimeTypes);
            this.contentType = contentType;
        }

        /**
         * Lowercases the input and then looks for an exact match, checking constants in
         * declaration order with the first hit winning. For example, "IMAGE/PNG" becomes
         * "image/png", which is found in IMAGE and gives image; "image/webp" is in no list and
         * gives unsupport.
         */
        public static IM800Message.MessageContentType fromMimeType(String mimeType) {
            if (mimeType == null) {
                return IM800Message.MessageContentType.unsupport;
            }

            for (ClassificationMimeType mime : values()) {
                if (mime.mimeTypes.contains(mimeType.toLowerCase())) {
                    return mime.contentType;
                }
            }
            return IM800Message.MessageContentType.unsupport;
        }
    }
}
