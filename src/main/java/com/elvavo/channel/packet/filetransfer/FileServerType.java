package com.elvavo.channel.packet.filetransfer;

/**
 * Kind of file server an urn:elvavo:filesharing allocation points at: the Elvavo media file
 * server (mfs) or an S3 bucket.
 */
public enum FileServerType {
    mfs, s3;

    /** The type with this name, or null when there is none. */
    public static FileServerType fromName(String name) {
        for (FileServerType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
