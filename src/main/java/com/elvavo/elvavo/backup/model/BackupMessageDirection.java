/*
 * Converts a message's direction between the number a backup stores and the SDK's
 * MessageDirection, scanning both constants in declaration order.
 */
package com.elvavo.elvavo.backup.model;

import com.m800.sdk.IM800Message;

/**
 * Message direction in a backup; the stored number is the origin.
 */
public enum BackupMessageDirection {
    /**
     * fromDirectionOrigin matches on these numbers, so 0 must stay outgoing and 1 incoming for
     * stored backups to read back the same way.
     */
    OUTGOING(0, IM800Message.MessageDirection.OUTGOING),
    INCOMING(1, IM800Message.MessageDirection.INCOMING);

    private final int directionOrigin;
    private final IM800Message.MessageDirection direction;

    BackupMessageDirection(int directionOrigin, IM800Message.MessageDirection direction) {
        this.directionOrigin = directionOrigin;
        this.direction = direction;
    }

    public int getDirectionOrigin() {
        return directionOrigin;
    }

    public IM800Message.MessageDirection getDirection() {
        return direction;
    }

    /**
     * Returns null for an unknown number.
     */
    public static BackupMessageDirection fromDirectionOrigin(int directionOrigin) {
        for (BackupMessageDirection value : values()) {
            if (value.directionOrigin == directionOrigin) {
                return value;
            }
        }
        return null;
    }

    /**
     * Compared by identity. A null direction matches no constant and gives null, unlike the
     * room-type lookups, which fall back to NATIVE.
     */
    public static BackupMessageDirection fromDirection(IM800Message.MessageDirection direction) {
        for (BackupMessageDirection value : values()) {
            if (value.direction == direction) {
                return value;
            }
        }
        return null;
    }
}
