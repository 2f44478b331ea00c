package com.elvavo.chat;

/**
 * The wire value is the lower-case roleName, not name().
 */
public enum ElvavoChatChannel$SubscribeRole {
        MEMBER("member"),
        PUBLISHER("publisher"),
        NONE("none")
        ;

        private String roleName;

        ElvavoChatChannel$SubscribeRole(String roleName) {
            this.roleName = roleName;
        }

        public String getRoleName() {
            return roleName;
        }
    }
