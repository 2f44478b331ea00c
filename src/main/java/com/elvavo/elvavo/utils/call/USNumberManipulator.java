package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from the United States (country code 1): a number dialled with one of the local international
 * prefixes (011) is the international number that follows the prefix.
 * There is no national rule.
 */
public class USNumberManipulator extends NumberManipulator {

    private static final USNumberManipulator instance = new USNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(011)([1-9][0-9]+)$");

    public static USNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 1;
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
