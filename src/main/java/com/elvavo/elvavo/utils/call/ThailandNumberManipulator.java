package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from Thailand (country code 66): a number dialled with one of the local international
 * prefixes (001, 004, 005, 006, 007, 008, 009) is the international number that follows the prefix.
 * There is no national rule.
 */
public class ThailandNumberManipulator extends NumberManipulator {

    private static final ThailandNumberManipulator instance = new ThailandNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(001|004|005|006|007|008|009)([1-9][0-9]+)$");

    public static ThailandNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 66;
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
