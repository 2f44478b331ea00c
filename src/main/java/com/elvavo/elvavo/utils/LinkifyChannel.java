/*
 * Helpers for @mentions in channel text: one puts a URLStyledSpan on each mention in a Spanned,
 * the other strips a base-URL or '@' prefix from a mention.
 */
package com.elvavo.elvavo.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.elvavo.ui.channel.URLStyledSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyChannel {
    // Matches @mentions at the start of the text or after whitespace
    private static final Pattern MENTION_PATTERN =
            Pattern.compile(
                    "(^|\\s)@(?!.*__.*)[a-zA-Z][a-zA-Z0-9_]{3,30}[a-zA-Z0-9]"
            );

    public static void linkifyMentions(Spanned text) {
        Matcher matcher = MENTION_PATTERN.matcher(text);
        // A match can begin with the whitespace before the '@', so start is moved past it. In "hi
        // @alice1" the match " @alice1" yields a span over "@alice1". The text must also be a
        // Spannable, or the cast fails.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            char firstMentionCharacter = text.charAt(start);
            if ('@' != firstMentionCharacter) {
                start += 1;
            }
            CharSequence mentionName = text.subSequence(start, end);
            URLStyledSpan span = URLStyledSpan.create(mentionName.toString());

            ((Spannable) text).setSpan(span, start, end, 0);
        }
    }

    public static String stripMentionPrefix(String input) {
        String strippedPrefix = null;
        // Returns null for null or empty input and for input that starts with neither the base URL
        // nor '@'. replace removes every occurrence, so "@a@b" becomes "ab".
        if (!TextUtils.isEmpty(input)) {
            final String ccc = ElvavoCCC.getBaseUrl();

            if (input.startsWith(ccc)) {
                strippedPrefix = input.replace(ccc, "");
            } else if (input.charAt(0) == '@') {
                strippedPrefix = input.replace(Character.toString('@'), "");
            }
        }

        return strippedPrefix;
    }
}
