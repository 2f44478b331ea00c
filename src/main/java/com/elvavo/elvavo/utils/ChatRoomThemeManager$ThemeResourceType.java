package com.elvavo.elvavo.utils;

/**
 * Each postfix is appended to a base style name to form a drawable resource name.
 */
public enum ChatRoomThemeManager$ThemeResourceType {
    PREVIEW("_theme_preview"),
    GROUP_CHAT_DEFAULT("_theme_group_chat_default");

    private String postfix;

    ChatRoomThemeManager$ThemeResourceType(String postfix) {
        this.postfix = postfix;
    }

    public String getPostfix() {
        return postfix;
    }
}
