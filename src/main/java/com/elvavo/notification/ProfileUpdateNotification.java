/*
 * Carries profile attribute updates as string entries in the inherited bundle. The collection
 * constructor tags the notification with the ProfileUpdate alias and a fixed message, then copies
 * each attribute's name and value into the bundle. getAttributeMap reads them back, leaving out
 * the "type" and "message" keys and any non-string values.
 */
package com.elvavo.notification;

import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.management.messages.dto.MUMSAttribute;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProfileUpdateNotification extends ElvavoPushNotification {
    private static final String firstSystemKey = ElvavoDatabase$System.managementConnectionAbsence.getKey();
    private static final String secondSystemKey = ElvavoDatabase$System.voipEnabled.getKey();
    private static final String thirdSystemKey = ElvavoDatabase$System.imEnabled.getKey();
    private static final String fourthSystemKey = ElvavoDatabase$System.groupParticipantMax.getKey();
    private static final String fifthSystemKey = ElvavoDatabase$System.offlineMessageBatchSize.getKey();
    private static final String userCreditKey = ElvavoDatabase$UserCredit.preapaidType.getKey();
    private static final String sixthSystemKey = ElvavoDatabase$System.voipDomainName.getKey();

    public ProfileUpdateNotification() {

    }

    /**
     * A null collection throws NullPointerException. Attributes sharing a name overwrite one
     * another, and the last in the collection's iteration order wins.
     */
    public ProfileUpdateNotification(Collection<MUMSAttribute> attributes) {
        super();
        setType(ElvavoPushNotificationType.ProfileUpdate.getAlias());
        setMessage("paid_maaiitest");
        for (MUMSAttribute attribute : attributes) {
            bundle.putString(attribute.getName(), attribute.getValue());
        }
    }

    /**
     * The attributes this update carries, by name: the bundle's text entries other than the
     * notification's own type and message.
     */
    public Map<String, String> getAttributeMap() {
        Map<String, String> attributes = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Null values are kept, so an attribute stored with a null value comes back mapped to
            // null. Values of other types, such as integers, are dropped.
            if (!"type".equals(key) && !"message".equals(key) && (value == null || value instanceof String)) {
                attributes.put(key, (String) value);
            }
        }
        return attributes;
    }
}
