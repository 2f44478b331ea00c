/*
 * Exposes the new joiner's username and carrier identifier straight from the inherited bundle.
 * Either is null when its key is absent.
 */
package com.elvavo.notification;

public class NewJoinerNotification extends ElvavoPushNotification {
    public String getUsername() {
        return bundle.getString("username");
    }

    public String getCarrierIdentifier() {
        return bundle.getString("carrierIdentifier");
    }
}
