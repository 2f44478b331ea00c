package com.m800.msme.api;

import android.os.Bundle;

public class M800CallNotification {
    /**
     * Matches only IncomingCall's name or alias, so social incoming types return false.
     */
    public static boolean isIncomingCallNotification(Bundle pushData) {
        if (pushData == null) {
            return false;
        }
        String pushNotificationType = getNotificationType(pushData);
        if (pushNotificationType == null || !M800CallNotification$ElvavoPushNotificationType.IncomingCall.matches(pushNotificationType)) {
            return false;
        }
        return true;
    }

    /**
     * Matches only MissedCall, so social missed types return false.
     */
    public static boolean isMissedCallNotification(Bundle pushData) {
        if (pushData == null) {
            return false;
        }
        String pushNotificationType = getNotificationType(pushData);
        if (pushNotificationType == null || !M800CallNotification$ElvavoPushNotificationType.MissedCall.matches(pushNotificationType)) {
            return false;
        }
        return true;
    }

    public static String getNotificationType(Bundle pushData) {
        if (pushData == null) {
            return null;
        }
        // Key "t" wins when present, even with an unknown value. "type" is read only when "t" is
        // missing.
        String pushNotificationType = pushData.getString("t");
        if (pushNotificationType == null) {
            return pushData.getString("type");
        }
        return pushNotificationType;
    }
}
