/*
 * Applies one channel subscriber preference, received as a string value, to the locally stored
 * chat room and saves it. applyPatch looks the room up by getRoomId() in a fresh
 * ManagedObjectContext, maps the preference to a mute, alert or smart-notification flag, and
 * returns true only when a room was found.
 */
package com.elvavo.chat.ccc;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChatRoomUpdateManager;

public class ChannelSubscriberPreferencePatch extends ChatRoomUpdateManager.UpdatePatch {

    private static String tag = ChannelSubscriberPreferencePatch.class.getSimpleName();
    private ElvavoChatChannel.SubscriberPreference preference;
    private String value;

    public ChannelSubscriberPreferencePatch(ElvavoChatChannel.SubscriberPreference preference, String attributeValue) {
        this.preference = preference;
        this.value = attributeValue;
    }

    @Override
    public String getPatchName() {
        return tag;
    }

    @Override
    public long getPatchVersion() {
        return 0;
    }

    @Override
    public boolean applyPatch() {
        boolean result = false;

        // A null preference or a room that can't be found leaves result false, and nothing is
        // saved.
        if (preference != null) {
            ManagedObjectContext moc = new ManagedObjectContext();
            DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(moc, getRoomId());

            if (room != null) {
                Log.debug(tag, "Do update for channelId " + getRoomId() + ", Force Update:"  + isPending());

                // result is true as soon as the room exists, even for a preference the switch does
                // not handle; in that case the save still runs with nothing changed.
                result = true;
                switch (preference) {
                    case DELIVER:
                        // Delivery is inverted: "0" turns mute on, and any other value, including
                        // null, turns it off; for the two cases below only "1" turns the flag on.
                        room.setMuteMode("0".equals(value));
                        break;
                    case ALERT:
                        room.setAlertMode("1".equals(value));
                        break;
                    case SMART_NOTIFICATION:
                        room.setSmartNotification("1".equals(value));
                        break;
                    default:
                        break;
                }

                moc.save();
            }
        }

        return result;
    }
}
