package com.elvavo.elvavo.backup.model;

import com.elvavo.chat.ElvavoChatMember;

/**
 * Participant roles in a backup, stored by name. The database keeps the ordinal of
 * ElvavoChatMember.Role.
 */
public enum BackupRole {
    MEMBER("member", ElvavoChatMember.Role.Member),
    ADMIN("admin", ElvavoChatMember.Role.Admin),
    CREATOR("creator", ElvavoChatMember.Role.Creator);

    private final String role;
    private final ElvavoChatMember.Role elvavoRole;

    BackupRole(String role, ElvavoChatMember.Role elvavoRole) {
        this.role = role;
        this.elvavoRole = elvavoRole;
    }

    public String getRole() {
        return role;
    }

    public ElvavoChatMember.Role getElvavoRole() {
        return elvavoRole;
    }

    /**
     * Unknown or missing names read as MEMBER, the role a participant row has by default.
     */
    public static BackupRole fromRole(String role) {
        for (BackupRole value : values()) {
            if (value.role.equals(role)) {
                return value;
            }
        }
        return MEMBER;
    }

    /**
     * Reads a stored ordinal of ElvavoChatMember.Role; out-of-range values read as MEMBER.
     */
    public static BackupRole fromIndex(int index) {
        for (BackupRole value : values()) {
            if (value.elvavoRole.ordinal() == index) {
                return value;
            }
        }
        return MEMBER;
    }
}
