package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.textlink.URLStyledSpan;
import com.elvavo.elvavo.utils.font.FontUtil;
import com.welvetra.wispiapp.R;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Domain model encapsulating forward post data and responsible for
 * properly forming and parsing header
 */
public class ForwardPostInfo implements Serializable {

    /**
     * The full header line exactly as buildHeaderLine produces it from the parsed values.
     * removeHeader matches only this exact text.
     */
    private final String header;
    private final String senderName;
    private final String channelNode;

    /**
     * Both values keep their leading '@' as parsed.
     */
    private ForwardPostInfo(String senderName, String channelNode) {
        this.header = buildHeaderLine(senderName, channelNode).toString();
        this.senderName = senderName;
        this.channelNode = channelNode;
    }

    /**
     * Parses string body and searches of forward post data header.
     * @param text to search forward post data header
     * @return parsed forwarded post header or null
     */
    public static ForwardPostInfo parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // A header must start with a non-breaking space, as buildHeaderLine writes it.
        if ('\u00a0' != text.charAt(0)) {
            return null;
        }

        final int endOfHeader = text.indexOf('\n');
        if (-1 == endOfHeader) {
            return null;
        }

        final String headerText = text.substring(0, endOfHeader);

        // The sender runs from the first '@' up to the last '@', and the channel from the last '@'
        // to the line end. For example, "x @s t @c" gives sender "@s t" and channel "@c". With a
        // single '@', the sender is empty and null is returned.
        final int senderNameStart = headerText.indexOf('@');
        if (senderNameStart > -1 && senderNameStart < endOfHeader) {
            final int senderNameEnd = headerText.lastIndexOf('@');
            if (senderNameEnd > -1 && senderNameEnd < endOfHeader) {
                final String senderName = headerText.substring(senderNameStart, senderNameEnd).trim();
                final String channelNode = headerText.substring(senderNameEnd, endOfHeader).trim();

                if (!TextUtils.isEmpty(senderName) && !TextUtils.isEmpty(channelNode)) {
                    return new ForwardPostInfo(senderName, channelNode);
                }
            }
        }

        return null;
    }

    /**
     * Removes forwarded data header from passed string body.
     * @param text body to remove header
     * @return body without header
     */
    public static String stripHeader(String text) {
        final ForwardPostInfo forwardPostInfo = parse(text);
        if (null == forwardPostInfo) {
            return text;
        }

        return forwardPostInfo.removeHeader(text);
    }

    private static String addAtPrefix(String string) {
        return "@" + string;
    }

    private static String stripAtPrefix(String string) {
        return string.substring(1);
    }

    public String removeHeader(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // Removes every literal occurrence of the rebuilt header. If the template or locale
        // formats it differently now, the text is returned unchanged.
        return text.replaceAll(Pattern.quote(header), "");
    }

    public String getChannelNode() {
        // Removes every '@', not only the leading one.
        return channelNode.replace(String.valueOf('@'), "");
    }

    public Spanned getSpannedMessage() {
        return buildSpannedText(senderName, channelNode);
    }

    /**
     * Adds '@' prefixes so parse can later locate both names.
     */
    public static String buildHeader(String body, String senderName, String channelNode) {
        final StringBuilder stringBuilder = buildHeaderLine(addAtPrefix(senderName), addAtPrefix(channelNode));

        if (null != body) {
            stringBuilder.append(body);
        }

        return stringBuilder.toString();
    }

    private static StringBuilder buildHeaderLine(String senderName, String channelNode) {
        return new StringBuilder()
                .append('\u00a0')
                .append(String.format(
                        Locale.getDefault(),
                        ApplicationClass.getInstance().getString(R.string.channel_forward_post_message_template),
                        senderName,
                        channelNode
                )).append('\n');
    }

    /**
     * Expects senderName to start with '@', which holds for parsed instances. The first character
     * is dropped unconditionally.
     */
    private static Spanned buildSpannedText(String senderName, String channelNode) {
        senderName = stripAtPrefix(senderName);
        CharSequence text = String.format(
                Locale.getDefault(),
                ApplicationClass.getInstance().getString(R.string.channel_forward_post_message_value),
                senderName
        );
        final Spannable spannableString = new SpannableString(text);

        // The span covers the first occurrence of the name in the formatted text. If the name is
        // absent, the start is -1.
        final int senderNameStart = spannableString.toString().indexOf(senderName);
        final int senderNameEnd = senderNameStart + senderName.length();

        spannableString.setSpan(
                URLStyledSpan.create(channelNode)
                        .setTypeface(FontUtil.getStyledTypeface("sans-serif-medium", 0))
                        .setLinkColored(false)
                        .setUnderline(false),
                senderNameStart, senderNameEnd, 0
        );

        return spannableString;
    }

}
