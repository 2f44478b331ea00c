package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from Japan (country code 81): a number dialled with one of the local international
 * prefixes (0041010, 0061010, 001010, 010) is the international number that follows the prefix.
 * There is no national rule.
 */
public class JapanNumberManipulator extends NumberManipulator {

    private static final JapanNumberManipulator instance = new JapanNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(0041010|0061010|001010|010)([1-9][0-9]+)$");

    public static JapanNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 81;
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
