package com.m800.msme.api;

enum M800CallNotification$ElvavoPushNotificationType {
    IncomingCall("c.m.n.i.c", "com.elvavo.notification.incoming.call"),
    IncomingCallSocial("c.m.n.i.s.c", "com.elvavo.notification.incoming.social.call"),
    MissedCall("c.m.n.m.c", "com.elvavo.notification.missed.call"),
    MisssedCallSocial("c.m.n.m.s.c", "com.elvavo.notification.missed.social.call");
    
    private String alias = null;
    private String name = null;

    /**
     * The first argument is stored as name, the second as alias.
     */
    private M800CallNotification$ElvavoPushNotificationType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    /**
     * An exact, case-sensitive match on either string. A null argument gives false.
     */
    public boolean matches(String pushNotificationName) {
        return getName().equals(pushNotificationName) || getAlias().equals(pushNotificationName);
    }
}
