/*
 * Adds a social id and social type to the missed-call bundle under plain keys with no fallback
 * keys. Caller, caller name and call id come from MissedCallNotification.
 */
package com.elvavo.notification;

public class MissedCallSocialNotification extends MissedCallNotification {

    private static String socialIdKey = "socialId";
    private static String socialTypeKey = "socialType";

    public String getSocialId() {
        return bundle.getString(socialIdKey);
    }

    public void setSocialId(String socialId) {
        bundle.putString(socialIdKey, socialId);
    }

    public String getSocialType() {
        return bundle.getString(socialTypeKey);
    }

    public void setSocialType(String socialType) {
        bundle.putString(socialTypeKey, socialType);
    }
}
