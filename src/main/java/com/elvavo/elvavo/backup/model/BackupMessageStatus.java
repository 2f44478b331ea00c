package com.elvavo.elvavo.backup.model;

import com.m800.sdk.IM800Message;

/**
 * Message states as a backup stores them, by number. Several app states that only differ while a
 * message is on its way fold into SENT.
 */
public enum BackupMessageStatus {
    UNREAD(0, IM800Message.MessageStatus.INCOMING_UNREAD),
    READ(1, IM800Message.MessageStatus.INCOMING_READ),
    SENT(2, IM800Message.MessageStatus.OUTGOING_DELIVERED),
    SERVER_RECEIVED(3, IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED),
    DELIVERED(4, IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED),
    DISPLAYED(5, IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED),
    FAILED(6, IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);

    private final int status;
    private final IM800Message.MessageStatus messageStatus;

    BackupMessageStatus(int status, IM800Message.MessageStatus messageStatus) {
        this.status = status;
        this.messageStatus = messageStatus;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Reads the stored number (or a constant name). Returns null for null or unknown text.
     */
    public static BackupMessageStatus fromStatus(String status) {
        if (status == null) {
            return null;
        }
        for (BackupMessageStatus value : values()) {
            if (String.valueOf(value.status).equals(status) || value.name().equals(status)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns null for INVALID and for a null status.
     */
    public static BackupMessageStatus fromMessageStatus(IM800Message.MessageStatus messageStatus) {
        if (messageStatus == null) {
            return null;
        }
        switch (messageStatus) {
            case INCOMING_UNREAD:
                return UNREAD;
            case INCOMING_READ:
            case INCOMING_INVALID:
                return READ;
            case OUTGOING_PROCESSING:
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERED:
                return SENT;
            case OUTGOING_SERVER_RECEIVED:
                return SERVER_RECEIVED;
            case OUTGOING_CLIENT_RECEIVED:
                return DELIVERED;
            case OUTGOING_CLIENT_DISPLAYED:
                return DISPLAYED;
            case OUTGOING_DELIVERY_FAILED:
                return FAILED;
            default:
                return null;
        }
    }

    /**
     * A missing status restores as INVALID.
     */
    public static IM800Message.MessageStatus toMessageStatus(BackupMessageStatus status) {
        return status == null ? IM800Message.MessageStatus.INVALID : status.messageStatus;
    }
}
