/*
 * Maps chat types and splash page positions to screen name strings for analytics. Unlike
 * EventFactory, neither lookup throws on an unmapped value; both fall back to a default name.
 */
package com.elvavo.elvavo.utils.analytics;

import com.elvavo.chat.ElvavoChatType;

public class ScreenNameFactory {

    public static final class Room {
        public static String fromChatType(ElvavoChatType type) {
            // A null type throws NullPointerException instead of reaching default; any type other
            // than NATIVE, GROUP and SMS becomes the room chat screen.
            return switch (type) {
                case NATIVE -> "One To One Chat screen";
                case GROUP -> "Group Chat screen";
                case SMS -> "SMS Chat screen";
                default -> "Room Chat screen";
            };
        }
    }

    public static final class Splash {
        public static String fromSplashPage(int position) {
            // Positions outside 0 to 5 reuse the name of page 0.
            return switch (position) {
                case 0 -> "Wispi Splash screen";
                case 1 -> "Powerful Splash screen";
                case 2 -> "Call & SMS Splash screen";
                case 3 -> "Fun Splash screen";
                case 4 -> "Find Friends Splash screen";
                case 5 -> "Secure Splash screen";
                default -> "Wispi Splash screen";
            };
        }
    }
}
