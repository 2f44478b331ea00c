package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from Taiwan (country code 886): a number dialled with one of the local international
 * prefixes (002, 005, 006, 007, 009, 019) is the international number that follows the prefix.
 * There is no national rule.
 */
public class TaiwanNumberManipulator extends NumberManipulator {

    private static final TaiwanNumberManipulator instance = new TaiwanNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(002|005|006|007|009|019)([1-9][0-9]+)$");

    public static TaiwanNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 886;
    }

    @Override
    protected Pattern getInternationalPattern() {
        return internationalPattern;
    }

    @Override
    protected Pattern getNationalPattern() {
        return null;
    }
}
