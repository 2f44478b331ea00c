package com.elvavo.elvavo.utils.call;

import java.util.regex.Pattern;

/**
 * Dialling from China (country code 86): a number dialled with one of the local international
 * prefixes (00, 17951, 17911, 12593, 17901, 10193) is the international number that follows the prefix.
 * There is no national rule.
 */
public class ChinaNumberManipulator extends NumberManipulator {

    private static final ChinaNumberManipulator instance = new ChinaNumberManipulator();

    /** Group 1 is the prefix, group 2 the number with its country code. */
    private static final Pattern internationalPattern = Pattern.compile("^(00|17951|17911|12593|17901|10193)([1-9][0-9]+)$");

    public static ChinaNumberManipulator getInstance() {
        return instance;
    }

    @Override
    public int getCountryCode() {
        return 86;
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
