/*
 * Turns a raw push JSON string into a populated notification: decodes it to a map, lets
 * createFromType choose the subclass from its "type" value, then fills it with populate. Null
 * input, unparseable JSON and failed population all give null.
 */
package com.elvavo.notification;

import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;

import java.util.Map;

/**
 * 用于解析 Elvavo Push Notification JSON
 */
public class ElvavoPushNotificationParser
{
    /**
     * 解析json并生成对应的MaaiiPushNotification
     */
    public static <T extends ElvavoPushNotification> T parse(String jsonStr)
    {
        if (jsonStr == null)
        {
            Log.error("JSON null is error!");
            return null;
        }

        try
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> payloadMap = ElvavoJson.objectMapperWithNonNull().readValue(jsonStr, Map.class);
            ElvavoPushNotification parseResult = ElvavoPushNotification.createFromType((String)payloadMap.get("type"));
            // createFromType returns an object on every path, so a false from populate is what
            // falls through to the final null.
            if (parseResult != null && parseResult.populate(payloadMap))
            {
                // Unchecked cast: a caller asking for the wrong subclass gets a ClassCastException
                // at its own assignment, not here.
                return (T)parseResult;
            }
        }
        catch (Exception e)
        {
            Log.info("ElvavoConnect", "parseJson get non-JSON message: "
                    + jsonStr);
            return null;
        }
        return null;
    }
}
