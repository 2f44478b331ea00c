/*
 * Scores a destination string against a list of prefix specs, giving for each spec the length of
 * its match at the very start of the string, or 0. Each spec is a comma-separated list of
 * alternatives, and it is rewritten into an anchored Java regex every time getMatchLengths runs.
 */
package com.elvavo.utils;

import com.elvavo.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationPrefixesMatcher {

    private static final String logTag = DestinationPrefixesMatcher.class
            .getSimpleName();

    private String[] prefixes;

    public DestinationPrefixesMatcher(final String[] regexes) {
        prefixes = regexes;
    }

    /**
     * Result index i belongs to prefixes[i]. For example, spec "+44,1" on "+4420" becomes
     * \A(\+44|1) and yields 3, and an empty prefix array gives an empty result.
     */
    public int[] getMatchLengths(String destination) {

        int[] lengths = new int[prefixes.length];

        for (int i = 0; i < prefixes.length; i++) {

            Pattern pattern = compilePattern(prefixes[i]);

            int length = 0;

            if (pattern != null) {
                Matcher m = pattern.matcher(destination);
                while (m.find()) {
                    length = Math.max(length, m.end() - m.start());
                }
            }

            lengths[i] = length;

        }
        return lengths;
    }

    /**
     * Only '+' and '*' are escaped, so any other regex metacharacter keeps its regex meaning. A
     * spec that fails to compile is logged and returns null, which getMatchLengths scores as 0.
     */
    private Pattern compilePattern(final String regex) {
        // convert our representation of the regex into a full Java regex
        String regexFinal = regex
                .replaceAll(",", "|")
                .replaceAll("\\+", "\\\\\\+")
                .replaceAll("\\*", "\\\\\\*");

        // match prefixes from the start of the input only
        regexFinal = "\\A(" + regexFinal + ")";

        Pattern pattern = null;
        try {
            pattern = Pattern.compile(regexFinal);
        } catch (Exception ex) {
            Log.error(logTag, ex.toString(), ex);
        }

        return pattern;
    }

}
