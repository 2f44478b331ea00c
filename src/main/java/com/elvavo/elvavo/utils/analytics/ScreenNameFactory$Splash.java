package com.elvavo.elvavo.utils.analytics;

public final class ScreenNameFactory$Splash {
    public static String fromSplashPage(int position) {
        // Pages 0 to 5 have names. Any other position, negative included, reuses page 0's name.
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
