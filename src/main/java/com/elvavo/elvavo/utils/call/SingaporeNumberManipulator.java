package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from Singapore (country code 65): a number dialled with one of the local international
 * prefixes (001, 002, 008, 012, 013, 018, 019) is the international number that follows the prefix.
 * There is no national rule.
 */
public class SingaporeNumberManipulator extends NumberManipulator {

    private static final SingaporeNumberManipulator instance = new SingaporeNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(001|002|008|012|013|018|019)([1-9][0-9]+)$");

    public static SingaporeNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 65;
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
