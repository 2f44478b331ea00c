/*
 * Classifies push payload bundles. The type string is read from key "t", falling back to "type",
 * and is matched against the known notification types by short name or long alias. The incoming
 * and missed checks each test only their non-social type.
 */
package com.m800.msme.api;

import android.os.Bundle;

public class M800CallNotification {
    public static boolean isIncomingCallNotification(Bundle pushData) {
        if (pushData == null) {
            return false;
        }
        String pushNotificationType = getNotificationType(pushData);
        // Only IncomingCall is tested, so a payload typed "c.m.n.i.s.c" returns false here.
        if (pushNotificationType == null || !ElvavoPushNotificationType.IncomingCall.matches(pushNotificationType)) {
            return false;
        }
        return true;
    }

    public static boolean isMissedCallNotification(Bundle pushData) {
        if (pushData == null) {
            return false;
        }
        String pushNotificationType = getNotificationType(pushData);
        if (pushNotificationType == null || !ElvavoPushNotificationType.MissedCall.matches(pushNotificationType)) {
            return false;
        }
        return true;
    }

    public static String getNotificationType(Bundle pushData) {
        if (pushData == null) {
            return null;
        }
        // "t" wins; "type" is read only when "t" is absent.
        String pushNotificationType = pushData.getString("t");
        if (pushNotificationType == null) {
            return pushData.getString("type");
        }
        return pushNotificationType;
    }

    enum ElvavoPushNotificationType {
        IncomingCall("c.m.n.i.c", "com.elvavo.notification.incoming.call"),
        IncomingCallSocial("c.m.n.i.s.c", "com.elvavo.notification.incoming.social.call"),
        MissedCall("c.m.n.m.c", "com.elvavo.notification.missed.call"),
        MisssedCallSocial("c.m.n.m.s.c", "com.elvavo.notification.missed.social.call");

        private String alias = null;
        private String name = null;

        /**
         * The short name comes first and the alias second, matching the order of the literals
         * above.
         */
        private ElvavoPushNotificationType(String name, String alias) {
            this.name = name;
            this.alias = alias;
        }

        public String getName() {
            return this.name;
        }

        public String getAlias() {
            return this.alias;
        }

        public boolean matches(String pushNotificationName) {
            // Comparison is exact and case-sensitive against either string; a null argument
            // returns false because getName() is called on the non-null field.
            return getName().equals(pushNotificationName) || getAlias().equals(pushNotificationName);
        }
    }
}
