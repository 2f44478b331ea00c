package com.elvavo.elvavo.utils.analytics;

import com.elvavo.chat.ElvavoChatType;

public final class ScreenNameFactory$Room {
    public static String fromChatType(ElvavoChatType type) {
        return switch (type) {
            case NATIVE -> "One To One Chat screen";
            case GROUP -> "Group Chat screen";
            case SMS -> "SMS Chat screen";
            // Other chat types share this name. A null type throws.
            default -> "Room Chat screen";
        };
    }
}
