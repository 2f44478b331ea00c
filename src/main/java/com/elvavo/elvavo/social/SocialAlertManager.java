/*
 * Produces the URL of the social web page. It uses a stored override when that is enabled and
 * non-empty; otherwise it assembles an address from the configured external page, identifiers, a
 * timestamp, the user token and stored alert parameters. Every parameter after ai goes through
 * appendParam, which URL-encodes its value.
 */
package com.elvavo.elvavo.social;

import android.net.Uri;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.DBSocialAlert;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$SocialAlert;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.List;
import com.elvavo.database.ElvavoDatabase$System;

public class SocialAlertManager {
    private static final String TAG = SocialAlertManager.class.getSimpleName();

    private SocialAlertManager() {
        // Prevent instantiation
    }

    public static String getSocialUrl() {
        boolean doNotOverride = PrefStore.getBoolean("com.elvavo.setting.social.donot.override", false);
        String socialUrl = PrefStore.getStringOrDefault("com.elvavo.setting.social.url", "");

        // The override wins only when the flag is set and the stored URL is non-empty. In every
        // other case a fresh URL is built on each call, so rt differs each time.
        if (doNotOverride && !TextUtils.isEmpty(socialUrl)) { // Case 1.
            Log.debug(TAG, "Case 1. Social url : " + socialUrl);
        } else { // Case 2.
            Log.debug(TAG, "Case 2. Social url");
            socialUrl = buildSocialUrl();
        }

        return socialUrl;
    }

    private static String buildSocialUrl() {
        StringBuilder urlBuilder = new StringBuilder(ElvavoDatabase$System.externalPageUrl.getString());

        // With no base page configured, the empty string is returned and no parameters are added.
        if (TextUtils.isEmpty(urlBuilder)) {
            Log.debug(TAG, "urlBuilder is null");
            return urlBuilder.toString();
        }

        String appId = ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString();

        urlBuilder.append("?");
        urlBuilder.append("ai");
        urlBuilder.append("=");
        urlBuilder.append(appId);

        // A failure reading the device identifier is logged and only di is left out; the rest of
        // the URL is still built.
        try {
            appendParam(urlBuilder, "di", ElvavoConnectImpl.getInstance().getConfiguration().getUniqueIdentifier());
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }

        appendParam(urlBuilder, "rt", System.currentTimeMillis());

        String ssoToken = ElvavoDatabase$User.getToken();
        // An absent token is sent as an empty "t=" value rather than omitted.
        if (TextUtils.isEmpty(ssoToken)) {
            Log.debug(TAG, "ssoToken is null");
            ssoToken = "";
        }

        appendParam(urlBuilder, "t", ssoToken);

        List<DBSocialAlert> alerts = ManagedObjectFactory$SocialAlert.getAll();

        if (alerts != null && alerts.size() > 0) {
            Log.debug(TAG, "socialAlerts size: " + alerts.size());

            for (DBSocialAlert alert : alerts) {
                String paramName = alert.getParamName();
                String paramValue = alert.getParamValue();

                // Alerts with an empty name or value are skipped; the rest are appended in the
                // order getAll returns them.
                if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue))
                    appendParam(urlBuilder, paramName, paramValue);
            }
        }

        String socialUrl = urlBuilder.toString();

        if (TextUtils.isEmpty(socialUrl)) {
            Log.debug(TAG, "socialUrl is null");
            return "";
        }

        // The url carries the sso token, so it is not logged
        Log.debug(TAG, "socialUrl built");
        return socialUrl;
    }

    /**
     * Only the value is encoded, not the name. String.valueOf turns numbers into text, so a
     * timestamp becomes "&rt=12345" and the value "a b" becomes "a%20b".
     */
    private static void appendParam(StringBuilder builder, String paramName, Object paramValue) {
        builder.append("&");
        builder.append(paramName);
        builder.append("=");
        builder.append(Uri.encode(String.valueOf(paramValue)));
    }

}
