/*
 * Base for per-country rules that turn a number dialled with an international prefix into + form.
 * Subclasses supply a country code and patterns. normalizeNumber tries the international pattern,
 * then the optional national pattern, then a generic 00 prefix, and returns the input unchanged
 * when none matches.
 */
package com.elvavo.elvavo.utils.call;

import com.elvavo.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NumberManipulator {
    private static final String logTag = "NumberManipulator";
    private static final Pattern genericIDDPattern = Pattern.compile("^00([1-9][0-9]+)");

    public abstract int getCountryCode();

    protected abstract Pattern getInternationalPattern();

    protected abstract Pattern getNationalPattern();

    /**
     * phoneNumber must not be null. Each pattern must match the whole string and define exactly
     * two groups, the second holding the digits to place after +.
     */
    public String normalizeNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            //The input phone number is already in E.164 format
            //No normalization is needed
            return phoneNumber;
        }

        Matcher matcher = getInternationalPattern().matcher(phoneNumber);
        if (matcher.matches()) {
            if (matcher.groupCount() == 2) {
                return "+" + matcher.group(2);
            } else {
                Log.wtf(logTag, "The regex for international IDD has incorrect group count : " + getCountryCode());
            }
        }

        Pattern nationalPattern = getNationalPattern();
        if (nationalPattern != null) {
            matcher = nationalPattern.matcher(phoneNumber);
            if (matcher.matches()) {
                if (matcher.groupCount() == 2) {
                    return "+" + matcher.group(2);
                } else {
                    Log.wtf(logTag, "The regex for national IDD has incorrect group count : " + getCountryCode());
                }
            }
        } else {
            Log.debug(logTag, "No national regex for : " + getCountryCode());
        }

        // Use generic IDD as last solution, replacing 00 with +
        matcher = genericIDDPattern.matcher(phoneNumber);
        // Example: 00441234 becomes +441234. It needs at least two digits after 00, the first of
        // them non-zero, and nothing else, so 0001 or 0044 1234 comes back unchanged.
        if (matcher.matches()) {
            return "+" + matcher.group(1);
        }

        return phoneNumber;
    }
}
