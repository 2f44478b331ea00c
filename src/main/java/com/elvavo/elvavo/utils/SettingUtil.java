package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference.Notification.NotificationType;
import com.elvavo.elvavo.main.ApplicationClass;

/**
 * Reads and writes the user's settings: the server-side privacy and notification preferences
 * (ClientPreference), local settings in PrefStore, and the sign-up verification request counters.
 */
public class SettingUtil {

    public static final String PACKAGE_NAME = "com.welvetra.wispiapp";

    private static final String KEY_DO_NOT_ASK_ROAMING = "com.elvavo.setting.roaming.do_not_ask_again";
    private static final String KEY_SHARE_CONFIRM = "com.elvavo.setting.share.confirm";
    private static final String KEY_GREY_TICK = "com.elvavo.setting.grey_tick";
    private static final String KEY_SMS_REQUESTS = "com.elvavo.signup.sms.requests";
    private static final String KEY_IVR_REQUESTS = "com.elvavo.signup.ivr.requests";
    private static final String KEY_ACCESS_CODE_ATTEMPTS = "com.elvavo.signup.access.code.attempts";
    private static final String KEY_ELVAVO_ME_DISPLAY = "c.m.m.maaiime.dm";

    /** ElvavoMe receive modes, as SettingElvavoMeFragment stores them under "c.m.m.maaiime.vm". */
    public static final int ELVAVO_ME_OFF = 0;
    public static final int ELVAVO_ME_WIFI_ONLY = 1;
    public static final int ELVAVO_ME_ANY_NETWORK = 2;

    private SettingUtil() {
    }

    /* ---------------- privacy: what others can find (server preferences) ---------------- */

    /** The user may be recommended to others (not excluded from contact search). */
    public static boolean isNotificationDisabled() {
        return !ClientPreference.excludeSearchContacts.isEnabled();
    }

    /** The user may be found by location (nearby). */
    public static boolean isFeatureEnabled() {
        return !ClientPreference.excludeSearchLocation.isEnabled();
    }

    /** The user may be found by PIN and by phone number. */
    public static boolean isNotificationSettingDisabled() {
        return !ClientPreference.excludeSearchDirectPin.isEnabled() && !ClientPreference.excludeSearchDirectPhone.isEnabled();
    }

    /* ---------------- notifications (server preferences) ---------------- */

    /** New-joiner notifications, as a NotificationType ordinal (BOTH when unset). */
    public static int getPrimaryNotificationType() {
        return typeOrdinal(ClientPreference.joinerNotification.getType());
    }

    /** App news (promotional) notifications, as a NotificationType ordinal (BOTH when unset). */
    public static int getSecondaryNotificationType() {
        return typeOrdinal(ClientPreference.promotionalNotification.getType());
    }

    private static int typeOrdinal(NotificationType type) {
        return (type != null ? type : NotificationType.BOTH).ordinal();
    }

    /* ---------------- local settings ---------------- */

    /** Read receipts are shown as grey ticks. */
    public static boolean isGreyTickEnabled() {
        return PrefStore.getBoolean2(KEY_GREY_TICK, false);
    }

    /**
     * The default ElvavoMe (profile video) receive mode: any network when the feature is enabled,
     * else off.
     */
    public static int getElvavoMeState() {
        return ConfigUtils.isElvavoMeEnabled() ? ELVAVO_ME_ANY_NETWORK : ELVAVO_ME_OFF;
    }

    /** Other users' ElvavoMe videos are shown, by the receive mode and the current network. */
    public static boolean shouldDisplayElvavoMe() {
        if (!ConfigUtils.isElvavoMeEnabled()) {
            return false;
        }
        int mode = PrefStore.getIntOrDefault("c.m.m.maaiime.vm", getElvavoMeState());
        switch (mode) {
            case ELVAVO_ME_ANY_NETWORK:
                return true;
            case ELVAVO_ME_WIFI_ONLY:
                return isOnWifi();
            default:
                return false;
        }
    }

    /** A caller's profile video is played on the call screen (ElvavoMe shown, not hidden by them). */
    public static boolean shouldDisplayProfileVideo() {
        return shouldDisplayElvavoMe() && PrefStore.getIntOrDefault(KEY_ELVAVO_ME_DISPLAY, -1) != 0;
    }

    /** Ask before a file shared into the app is sent. */
    public static boolean isShareConfirmEnabled() {
        return PrefStore.getBoolean2(KEY_SHARE_CONFIRM, false);
    }

    /* ---------------- data usage ---------------- */

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationClass.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    private static boolean isOnWifi() {
        NetworkInfo network = activeNetwork();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device uses mobile data while roaming and the user has not turned the warning off. */
    public static boolean shouldShowRoamingWarning() {
        NetworkInfo network = activeNetwork();
        boolean roaming = network != null && network.getType() != ConnectivityManager.TYPE_WIFI && network.isRoaming();
        return roaming && !PrefStore.getBoolean2(KEY_DO_NOT_ASK_ROAMING, false);
    }

    /** A video is about to go over mobile data: warn about its size (or about roaming). */
    public static boolean shouldWarnBeforeVideoShare() {
        NetworkInfo network = activeNetwork();
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE
                && (network.isRoaming() ? !PrefStore.getBoolean2(KEY_DO_NOT_ASK_ROAMING, false) : true);
    }

    public static void setDoNotAskAgainDataRoaming(Context context, boolean doNotAskAgain) {
        PrefStore.putBoolean(KEY_DO_NOT_ASK_ROAMING, doNotAskAgain);
    }

    /* ---------------- sign-up verification limits ---------------- */

    public static void increaseSmsRequestCount() {
        PrefStore.putInt(KEY_SMS_REQUESTS, PrefStore.getInt(KEY_SMS_REQUESTS, 0) + 1);
    }

    public static void increaseIvrRequestCount() {
        PrefStore.putInt(KEY_IVR_REQUESTS, PrefStore.getInt(KEY_IVR_REQUESTS, 0) + 1);
    }

    public static int getRemainingSmsRequests() {
        return Math.max(0, ConfigUtils.getSmsLimit() - PrefStore.getInt(KEY_SMS_REQUESTS, 0));
    }

    public static int getRemainingIvrRequests() {
        return Math.max(0, ConfigUtils.getIvrLimit() - PrefStore.getInt(KEY_IVR_REQUESTS, 0));
    }

    /** Debug text for the verification options: requests used of the allowed. */
    public static String getSmsValidationInfo() {
        return PrefStore.getInt(KEY_SMS_REQUESTS, 0) + "/" + ConfigUtils.getSmsLimit();
    }

    public static String getIvrValidationInfo() {
        return PrefStore.getInt(KEY_IVR_REQUESTS, 0) + "/" + ConfigUtils.getIvrLimit();
    }

    public static String getMtValidationInfo() {
        return "0/" + ConfigUtils.getMtLimit();
    }

    /**
     * Counts one more entered access code and tells whether the allowed number of codes is used
     * up (only when the limit counts entered codes).
     */
    public static boolean isAccessCodeLimitReached() {
        if (!ConfigUtils.isCodeVerifyLimitByInput()) {
            return false;
        }
        int attempts = PrefStore.getInt(KEY_ACCESS_CODE_ATTEMPTS, 0) + 1;
        PrefStore.putInt(KEY_ACCESS_CODE_ATTEMPTS, attempts);
        return attempts > ConfigUtils.getAccessCodeLimit();
    }

    /**
     * After a failed code, another way to verify (a call instead of an SMS) is offered while SMS or
     * call requests are left.
     */
    public static boolean shouldOfferAlternativeVerification() {
        return getRemainingSmsRequests() > 0 || (ConfigUtils.isIvrEnabled() && getRemainingIvrRequests() > 0);
    }

    /* ---------------- earn credit ---------------- */

    /** Forgets the earn-credit offers seen (debug). */
    public static void resetEarnCreditPreferences() {
        SharedPreferences.Editor editor = ApplicationClass.getInstance().getSharedPreferences("PREF_EARN_CREDIT", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
