/*
 * Recognizes, builds and renders the header line that marks a forwarded channel post. The header
 * is a non-breaking space, then a localized template filled with the channel name and URL as
 * @mentions, then a newline. parse pulls the two mentions out of such a first line and keeps them
 * with a rebuilt copy of the header, which stripRawMessage then removes from message text.
 * getSpannedMessage turns the name into styled text, and buildMessage produces the header for
 * outgoing forwards.
 */
package com.elvavo.elvavo.ui.channel.forward;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.URLStyledSpan;
import com.elvavo.elvavo.utils.font.FontUtil;
import com.welvetra.wispiapp.R;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

public class ForwardPostInfo implements Serializable {

    public static ForwardPostInfo parse(String rawMessage) {
        ForwardPostInfo result = null;

        // Only text that starts with the non-breaking space marker and contains a newline is
        // treated as having a header.
        if (!TextUtils.isEmpty(rawMessage) && ALT_SPACE == rawMessage.charAt(0)) {
            int eolIdx = rawMessage.indexOf('\n');
            if (-1 != eolIdx) {
                String firstLine = rawMessage.substring(0, eolIdx);

                int firstAtIdx = firstLine.indexOf('@');
                if (firstAtIdx > -1 && firstAtIdx < eolIdx) {
                    int lastAtIdx = firstLine.lastIndexOf('@');
                    if (lastAtIdx > -1 && lastAtIdx < eolIdx) {
                        // Both values keep their leading '@': a first line of a non-breaking space
                        // followed by "@News @chan1" gives name "@News" and URL "@chan1". With
                        // only one '@' the name is empty and parse returns null.
                        String channelName = firstLine.substring(firstAtIdx, lastAtIdx).trim();
                        String channelUrl = firstLine.substring(lastAtIdx, eolIdx).trim();

                        if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(channelUrl)) {
                            result = new ForwardPostInfo(channelName, channelUrl);
                        }
                    }
                }
            }
        }

        return result;
    }

    public static String stripHeader(String rawMessage) {
        ForwardPostInfo info = parse(rawMessage);
        return null != info ? info.stripRawMessage(rawMessage) : rawMessage;
    }

    private static final char ALT_SPACE = '\u00A0';

    //region Private Members
    private final String mRawMessage;
    private final String mChannelName;
    private final String mChannelUrl;
    //endregion

    private ForwardPostInfo(String channelName, String channelUrl) {
        // The parsed values already carry '@', so the header is rebuilt without toMention. It
        // equals the original only if the surrounding text matches the current locale's template.
        final StringBuilder builder = buildHeader(channelName, channelUrl);
        mRawMessage = builder.toString();
        mChannelName = channelName;
        mChannelUrl = channelUrl;
    }

    private static String toMention(String value) {
        return "@" + value;
    }

    private static String stripMention(String value) {
        return value.substring(1);
    }

    public String stripRawMessage(String rawMessage) {
        // Quoting makes every character of the header match literally, and every occurrence is
        // removed.
        return !TextUtils.isEmpty(rawMessage) ? rawMessage.replaceAll(Pattern.quote(mRawMessage), "") : rawMessage;
    }

    public Spanned getSpannedMessage() {
        return createNameSpan(mChannelName, mChannelUrl);
    }

    public static String buildMessage(String forwardPart, String channelName, String channelUrl) {
        // A null forwardPart yields only the header and its newline.
        final StringBuilder builder = buildHeader(toMention(channelName), toMention(channelUrl));

        if (forwardPart != null) {
            builder.append(forwardPart);
        }

        return builder.toString();
    }

    private static StringBuilder buildHeader(String channelName, String channelUrl) {

        return new StringBuilder().append(ALT_SPACE).append(String.format(Locale.getDefault(),
                ApplicationClass.getInstance().getString(R.string.channel_forward_post_message_template),
                channelName, channelUrl)).append('\n');
    }

    private static Spanned createNameSpan(String mentionChannelName, String channelUrl) {
        final String channelName = stripMention(mentionChannelName);
        final String message = String.format(Locale.getDefault(),
                ApplicationClass.getInstance().getString(R.string.channel_forward_post_message_value), channelName);

        final Spannable span = new SpannableString(message);
        // The span covers the first occurrence of the bare name in the formatted text, shown in
        // medium weight without underline or click handling.
        final int start = span.toString().indexOf(channelName);
        final int end = start + channelName.length();

        span.setSpan(URLStyledSpan.create(channelUrl).setTypeface(FontUtil.getStyledTypeface("sans-serif-medium", Typeface.NORMAL)).setUnderlined(false).setClickable(false), start, end, 0);

        return span;
    }
}
