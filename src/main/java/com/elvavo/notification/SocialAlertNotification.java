package com.elvavo.notification;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Alert for the social web page. Its attributes are the parameters the page URL carries.
 */
public class SocialAlertNotification extends ElvavoPushNotification {

    /**
     * The attributes as parameter name to value, in the order received; a repeated name keeps
     * its last value, and entries without a name are left out. Empty when there are none.
     */
    public Map<String, String> getSocialAlert() {
        Map<String, String> params = new LinkedHashMap<>();
        List<Map<String, String>> attributes = getAttributes();
        if (attributes != null) {
            for (Map<String, String> attribute : attributes) {
                String name = attribute.get("name");
                if (name != null) {
                    params.put(name, attribute.get("value"));
                }
            }
        }
        return params;
    }
}
