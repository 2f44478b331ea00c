package com.elvavo.utils;

import java.util.Locale;

public final class ElvavoLocaleUtil {

    private ElvavoLocaleUtil() {
    }

    /**
     * True when both locales have the same language and the same country, ignoring case; the
     * variant is not compared. Null matches nothing.
     */
    public static boolean isSameLocale(Locale first, Locale second) {
        if (first == null || second == null) {
            return false;
        }
        return first.getLanguage().equalsIgnoreCase(second.getLanguage())
                && first.getCountry().equalsIgnoreCase(second.getCountry());
    }
}
