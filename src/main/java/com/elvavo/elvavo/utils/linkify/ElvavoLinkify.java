package com.elvavo.elvavo.utils.linkify;

import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.elvavo.json.ElvavoURLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the links in message and post texts into clickable spans and tells which links the app
 * handles itself. App links use the scheme wispiapp:// (opened by MainActivity with ACTION_VIEW);
 * in-app action links use inapp:// (handled by ElvavoURLSpan's responder).
 */
public class ElvavoLinkify {

    /** Web addresses, e-mail addresses, phone numbers and map addresses, as in Linkify. */
    public static final int WEB_URLS = Linkify.WEB_URLS;
    public static final int EMAIL_ADDRESSES = Linkify.EMAIL_ADDRESSES;
    public static final int PHONE_NUMBERS = Linkify.PHONE_NUMBERS;
    public static final int MAP_ADDRESSES = Linkify.MAP_ADDRESSES;
    /** inapp:// action links. */
    public static final int IN_APP_LINKS = 16;
    /** wispiapp:// links. */
    public static final int APP_LINKS = 32;
    /** #channel tags in channel posts, linked to wispiapp://channel/&lt;id&gt;. */
    public static final int CHANNEL_TAGS = 64;

    public static final String APP_SCHEME = "wispiapp";

    private static final Pattern IN_APP_PATTERN = ElvavoURLSpan.INAPP_LINK_PATTERN;
    private static final Pattern IN_APP_TEXT = Pattern.compile("inapp://\\S+", Pattern.CASE_INSENSITIVE);
    private static final Pattern APP_TEXT = Pattern.compile(APP_SCHEME + "://\\S+", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG_TEXT = Pattern.compile("(?<![\\w#])#([A-Za-z0-9][A-Za-z0-9_.\\-]{1,63})");

    /**
     * Where an app link leads.
     */
    public enum LinkCategory {
        /** wispiapp:// with no known host: just open the app. */
        OPEN_APP,
        /** wispiapp://chat/&lt;jid&gt; */
        CHAT,
        /** wispiapp://contacts */
        CONTACTS,
        /** wispiapp://social[?...] */
        SOCIAL,
        /** wispiapp://channel/&lt;channel id&gt; */
        CHANNEL;

        public static LinkCategory of(Uri uri) {
            String host = uri != null ? uri.getHost() : null;
            if (host == null) {
                return OPEN_APP;
            }
            switch (host.toLowerCase()) {
                case "chat":
                    return CHAT;
                case "contacts":
                    return CONTACTS;
                case "social":
                    return SOCIAL;
                case "channel":
                    return CHANNEL;
                default:
                    return OPEN_APP;
            }
        }
    }

    private ElvavoLinkify() {
    }

    /**
     * Adds link spans for the kinds named in mask (a sum of the constants above). Existing spans
     * are kept.
     */
    public static boolean addLinks(Spannable text, int mask) {
        if (text == null) {
            return false;
        }
        boolean added = false;
        int standard = mask & (WEB_URLS | EMAIL_ADDRESSES | PHONE_NUMBERS | MAP_ADDRESSES);
        if (standard != 0) {
            // Linkify drops the spans already in the text, so its kinds go first.
            added |= Linkify.addLinks(text, standard);
        }
        if ((mask & IN_APP_LINKS) != 0) {
            added |= addPattern(text, IN_APP_TEXT, null, true);
        }
        if ((mask & APP_LINKS) != 0) {
            added |= addPattern(text, APP_TEXT, null, false);
        }
        if ((mask & CHANNEL_TAGS) != 0) {
            added |= addPattern(text, TAG_TEXT, APP_SCHEME + "://channel/", false);
        }
        return added;
    }

    private static boolean addPattern(Spannable text, Pattern pattern, String prefix, boolean inApp) {
        boolean added = false;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (text.getSpans(start, end, URLSpan.class).length > 0) {
                continue;
            }
            String url = prefix == null ? matcher.group() : prefix + matcher.group(1).toLowerCase();
            text.setSpan(inApp ? new ElvavoURLSpan(url) : new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            added = true;
        }
        return added;
    }

    /**
     * A wispiapp:// link, opened inside the app by MainActivity.
     */
    public static boolean isInternalLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return APP_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /**
     * An inapp:// action link, handled by the in-app URL responder.
     */
    public static boolean isInAppActionLink(String url) {
        return url != null && IN_APP_PATTERN.matcher(url).matches();
    }
}
