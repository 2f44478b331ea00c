package com.elvavo.type;

import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * What is sent along with a shared file: its MIME type and, for media files, the duration in
 * seconds and the title, artist and album tags.
 */
public class FileMetaData {

    public String mimeType;
    /**
     * Seconds; 0 when the file has no duration.
     */
    public float duration;
    public String title;
    public String subTitle;
    public String artist;
    public String album;

    /**
     * Reads the tags through the retriever, which may be null for a file that is not media, and
     * releases it. The MIME type falls back to the file extension, then to
     * application/octet-stream.
     */
    public static FileMetaData read(File file, MediaMetadataRetriever retriever) {
        FileMetaData metaData = new FileMetaData();
        if (retriever != null) {
            try {
                metaData.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    try {
                        metaData.duration = Long.parseLong(duration) / 1000f;
                    } catch (NumberFormatException e) {
                        metaData.duration = 0;
                    }
                }
                metaData.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                metaData.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                metaData.subTitle = metaData.artist;
                metaData.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            } catch (RuntimeException e) {
                // A retriever that cannot read the file leaves the tags empty.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (metaData.mimeType == null && file != null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                metaData.mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        if (metaData.mimeType == null) {
            metaData.mimeType = "application/octet-stream";
        }
        return metaData;
    }
}
