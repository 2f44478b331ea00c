/*
 * Maps room types between their lowercase stored names and the app's ElvavoChatType in both
 * directions. Each lookup scans the constants in declaration order and returns the first match.
 */
package com.elvavo.elvavo.backup.model;

import com.elvavo.chat.ElvavoChatType;

/**
 * Room types in a backup, stored by name. Types the backup does not know read as NATIVE, so every
 * room restores with a type.
 */
public enum BackupChatType {
    NATIVE("native", ElvavoChatType.NATIVE),
    SYSTEM_TEAM("system_team", ElvavoChatType.SYSTEM_TEAM),
    SMS("sms", ElvavoChatType.SMS),
    GROUP("group", ElvavoChatType.GROUP),
    /**
     * BROADCAST stores ElvavoChatType.BROADCAST_INVISIBLE. An ElvavoChatType with no row here, or
     * null, exports as NATIVE.
     */
    BROADCAST("broadcast", ElvavoChatType.BROADCAST_INVISIBLE),
    CHANNEL("channel", ElvavoChatType.CHANNEL);

    private final String name;
    private final ElvavoChatType elvavoChatType;

    BackupChatType(String name, ElvavoChatType elvavoChatType) {
        this.name = name;
        this.elvavoChatType = elvavoChatType;
    }

    /**
     * Returns the lowercase stored name, e.g. "system_team", not the constant's name(), which is
     * "SYSTEM_TEAM".
     */
    public String getName() {
        return name;
    }

    public ElvavoChatType getElvavoChatType() {
        return elvavoChatType;
    }

    public static BackupChatType fromName(String name) {
        for (BackupChatType type : values()) {
            // The call is made on the constant's own non-null field, so a null argument gives
            // false instead of throwing.
            if (type.name.equals(name)) {
                return type;
            }
        }
        return NATIVE;
    }

    public static BackupChatType fromElvavoChatType(ElvavoChatType chatType) {
        for (BackupChatType type : values()) {
            if (type.elvavoChatType == chatType) {
                return type;
            }
        }
        return NATIVE;
    }
}
