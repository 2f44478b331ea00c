package com.zalnomex.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * UTC, e.g. 2018-03-01T10:15:30Z. SimpleDateFormat is not thread-safe: format under a lock.
     */
    public static final DateFormat ISO8601 = createIso8601();

    private static DateFormat createIso8601() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * URL-encodes a name so it can be stored and compared as a key; null stays null.
     */
    public static String safeEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the strings with commas, each URL-encoded so that a comma inside one survives;
     * deserializeListOfStrings undoes it. Null gives null.
     */
    public static String serializeListOfStrings(List<String> values) {
        if (values == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(safeEncode(value));
        }
        return builder.toString();
    }

    public static List<String> deserializeListOfStrings(String serialized) {
        if (serialized == null) {
            return null;
        }
        if (serialized.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> values = new ArrayList<String>();
        try {
            for (String part : serialized.split(",", -1)) {
                values.add(URLDecoder.decode(part, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
