/*
 * Reads and writes missed-call details in the inherited bundle. Each getter tries a descriptive
 * key first and falls back to shorter keys when the value is null or empty.
 */
package com.elvavo.notification;

import android.text.TextUtils;

public class MissedCallNotification extends ElvavoPushNotification {
    private static String callIdKey = "callId";
    private static String callerKey = "caller";
    private static String badgeKey = "badge";
    private static String callerNameKey = "callerName";

    /**
     * Tries "caller", then "f", then "from". Each fallback runs only if the previous value is null
     * or empty, so an empty "caller" with "f" set returns the "f" value. When no key holds text,
     * the result is whatever the last lookup returned, null or empty.
     */
    public String getCaller() {
        String value = bundle.getString(callerKey);

        if (TextUtils.isEmpty(value)) {
            value = bundle.getString("f");
        }

        if (TextUtils.isEmpty(value)) {
            value = bundle.getString("from");
        }

        return value;
    }

    /**
     * Writes only the long key. Setting an empty string therefore makes getCaller fall through to
     * the short keys.
     */
    public void setCaller(String caller) {
        bundle.putString(callerKey, caller);
    }

    public String getCallerName() {
        String value = bundle.getString(callerNameKey);

        if (TextUtils.isEmpty(value)) {
            // Fall back to the short key
            value = bundle.getString("n");
        }

        return value;
    }

    public void setCallerName(String callerName) {
        bundle.putString(callerNameKey, callerName);
    }

    public String getCallId() {
        String value = bundle.getString(callIdKey);

        if (TextUtils.isEmpty(value)) {
            // Fall back to the short key
            value = bundle.getString("c");
        }

        return value;
    }

}
