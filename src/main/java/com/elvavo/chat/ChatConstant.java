/*
 * Builds chat addresses from the current user's carrier, "team@" plus the carrier and "multicast."
 * plus the carrier, and checks ids against them. getTeamId uses a fixed carrier when none is
 * stored.
 */
package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;

import org.jivesoftware.smack.util.StringUtils;

public class ChatConstant {
    public static boolean isTeamChannel(String channelId){
        // Only the bare address is compared, with the resource part stripped by Smack, and case is
        // ignored.
        String serviceName = StringUtils.parseBareAddress(channelId);
        return getTeamId().equalsIgnoreCase(serviceName);
    }

    public static boolean isMulticast(String targetId) {
        return (targetId != null && targetId.startsWith("multicast"));
    }

    public static String getMulticastId() {
        String carrier = ElvavoDatabase$User.carrier.getString();
        if (carrier == null) {
            Log.wtf("What happen here?! User carrier is null!!!");
        }
        return "multicast." + carrier;
    }

    public static String getTeamId(){
        String carrier = ElvavoDatabase$User.carrier.getString();
        if (carrier == null) carrier = "carrier.example";
        return "team@"+carrier;
    }
}
