/*
 * Parses the X-Social-Identity entry of a string map into key/value fields and exposes the social
 * name and id. fromInfoMap is the only way to build one: it returns null when the map is null or
 * the header text is empty, otherwise it parses once in the constructor. The resulting valid flag
 * records whether at least one field was kept, so callers should check isValid before reading
 * fields.
 */
package com.elvavo.elvavo.call;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elvavo.Log;

import java.util.List;
import java.util.Map;

class SocialIdentity {

    private final static String logTag = SocialIdentity.class.getSimpleName();

    private final static List<String> socialKeys = Lists.newArrayList();

    static {
        socialKeys.add("socialName");
        socialKeys.add("socialId");
        socialKeys.add("socialType");
    }

    private final static String socialFormat;

    static {
        String header = "";
        for (String s : socialKeys) {
            header += s + "=%s; ";
        }
        socialFormat = header;
    }

    private final Map<String, String> fields;
    private boolean valid;

    private SocialIdentity(final String socialIdentityInfo) {
        fields = Maps.newHashMap();
        // Fields are filled only here; nothing later changes them.
        valid = parseSocialInfo(socialIdentityInfo);
    }

    static SocialIdentity fromInfoMap(final Map<String, String> map) {
        if (map != null) {
            final String str = getSocialInfoHeader(map);
            if (!TextUtils.isEmpty(str)) {
                Log.debug(logTag, "fromInfoMap: found socialInfo in userInfo: " + str);
                return new SocialIdentity(str);
            }
        }
        return null;
    }

    static String getSocialInfoHeader(final Map<String, String> map) {
        // The map must be non-null; an absent header gives null.
        return map.get("X-Social-Identity");
    }

    public String getSocialId() {
        return getField("socialId");
    }

    public String getField(final String key) {
        return fields.get(key);
    }

    String getSocialName() {
        return getField("socialName");
    }

    boolean isValid() {
        return valid;
    }

    /**
     * Parses str with social contact identity and returns flag showing if the parsing succeeded
     *
     * @param str key=value pairs separated by ";"
     * @return true if parsing was successful
     */
    private boolean parseSocialInfo(final String str) {
        fields.clear();
        // Tokens are key=value pairs separated by ';'
        final String[] tokens = str.split(";[ " + "]*");
        for (final String token : tokens) {
            if (token.isEmpty()) {
                continue;
            }
            final int separator = token.indexOf('=');
            // Only the first '=' splits, so "k=a=b" stores k as "a=b"; a token starting with '='
            // or lacking one reaches the log branch, while an empty value is skipped silently.
            if (separator > 0) {
                final String key = token.substring(0, separator);
                final String value = token.substring(separator + 1);
                if (Strings.isNullOrEmpty(key) || Strings.isNullOrEmpty(value)) {
                    continue;
                }
                // A repeated key keeps the last value seen.
                fields.put(key, value);
            } else {
                Log.wtf(logTag, "parseSocialInfo: got unknown value = " + token);
            }
        }

        return !fields.isEmpty();
    }
}
