package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from Hong Kong (country code 852): a number dialled with one of the local international
 * prefixes (0060, 0080, 1666, 1678, 001, 002, 009, 00) is the international number that follows the prefix.
 * There is no national rule.
 */
public class HongKongNumberManipulator extends NumberManipulator {

    private static final HongKongNumberManipulator instance = new HongKongNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(0060|0080|1666|1678|001|002|009|00)([1-9][0-9]+)$");

    public static HongKongNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 852;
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
