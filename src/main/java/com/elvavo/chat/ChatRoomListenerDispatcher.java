/*
 * Turns database changes to chat rooms, chat participants and attributes into calls on registered
 * IChatRoomListener objects. The single instance registers with ManagedObjectContext for those
 * three tables when the class is initialized, and the context then calls onChanged for each
 * changed object. onChanged checks which columns changed and collects the affected room's
 * listeners through getListenersForRoom. It then calls the matching listener method on each of
 * them. Listeners are kept per room id in listenersByRoom, where the key "0" holds listeners that
 * receive events for every room.
 */
package com.elvavo.chat;

import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ChatRoomListenerDispatcher implements ManagedObjectContext.ManagedObjectListener {
    /**
     * Created eagerly so the static block below can register it before getInstance is ever called.
     */
    private static ChatRoomListenerDispatcher instance = new ChatRoomListenerDispatcher();

    static {
        // Initialize database listeners
        ManagedObjectContext.addListener(ElvavoTable.ChatRoom, instance);
        ManagedObjectContext.addListener(ElvavoTable.ChatParticipant, instance);
        ManagedObjectContext.addListener(ElvavoTable.Attribute, instance);
    }

    public static ChatRoomListenerDispatcher getInstance() {
        return instance;
    }

    /**
     * Maps a room id to its listeners. Listeners under the key "0" are merged into the result of
     * every getListenersForRoom lookup.
     */
    protected final Map<String, Set<IChatRoomListener>> listenersByRoom = new ConcurrentHashMap<>();

    private ChatRoomListenerDispatcher() {
    }

    /**
     * Returns a new set holding the listeners for roomId plus those under "0", so a listener
     * registered both ways is called once, and later changes to the map do not affect the returned
     * set. Returns null for a null roomId and an empty set when nothing matches.
     */
    Set<IChatRoomListener> getListenersForRoom(String roomId) {
        if (roomId == null) {
            return null;
        }

        Set<IChatRoomListener> listeners = new HashSet<>();
        // Get listeners for given room id
        Set<IChatRoomListener> matchingListeners = listenersByRoom.get(roomId);
        if (matchingListeners != null) {
            listeners.addAll(matchingListeners);
        }

        // Get listeners that is not specific to a room (i.e. registered with room id == 0)
        Set<IChatRoomListener> nonSpecificListeners = listenersByRoom.get("0");
        if (nonSpecificListeners != null) {
            listeners.addAll(nonSpecificListeners);
        }

        return listeners;
    }

    @Override
    public void onChanged(ManagedObject mo) {
        // No need to proceed if there is no listener at all
        if (listenersByRoom.isEmpty()) {
            return;
        }

        if (mo instanceof  DBChatRoom) {
            DBChatRoom chatRoom = (DBChatRoom)mo;
            String roomId = chatRoom.getRoomId();
            Set<IChatRoomListener> listeners = getListenersForRoom(roomId);

            if (listeners != null) {
                // Example: a change to roomId and roomName (count 2) reports only onRoomCreated,
                // with no subject event. A change to roomId alone (count 1) falls to the else
                // branch and, with no name or time change, reports nothing.
                if (chatRoom.changedCount() > 1 && chatRoom.hasChange("roomId")) {
                    // More than one column changed including the room id: the room was created
                    for (IChatRoomListener listener : listeners) {
                        listener.onRoomCreated(roomId);
                    }
                } else {
                    if (chatRoom.hasChange("roomName")) {
                        for (IChatRoomListener listener : listeners) {
                            listener.onRoomSubjectChanged(roomId, chatRoom.getRoomName());
                        }
                    }

                    // Not an else-if: a change to both roomName and lastUpdate reports both
                    // events, the subject change first.
                    if (chatRoom.hasChange("lastUpdate")) {
                        for (IChatRoomListener listener : listeners) {
                            listener.onRoomTimeChanged(roomId, chatRoom.getLastUpdate());
                        }
                    }
                }
            }
        }
        else if (mo instanceof DBChatParticipant) {
            DBChatParticipant participant = (DBChatParticipant) mo;

            // status or role changed, e.g. someone joined / left the room
            if (participant.hasChange("status") || participant.hasChange("role")) {
                String roomId = participant.getRoomId();
                String currentUserJid = ElvavoDatabase$User.currentUser.getString();
                Set<IChatRoomListener> listeners = getListenersForRoom(roomId);

                if (listeners != null) {
                    // Look up the participant for the current user in this room and whether it is active
                    DBChatParticipant activeNonCreator = ManagedObjectFactory$ChatParticipant.getNonCreatorParticipant(currentUserJid, participant.getRoomId());
                    // The lookup runs once per change, before the loop, so every listener sees the
                    // same decision.
                    boolean hasActiveNonCreator = false;
                    if (activeNonCreator != null) {
                        hasActiveNonCreator = activeNonCreator.isActive();
                    }

                    for (IChatRoomListener listener : listeners) {
                        // A status change is reported as a join when the participant is now
                        // active, as the room closing when the inactive participant is the current
                        // user, and otherwise as a leave.
                        if (participant.hasChange("status")) {
                            if (participant.isActive()) {
                                listener.onParticipantJoined(roomId, participant);
                            } else if (participant.getJid().equals(currentUserJid)) {
                                // The current user is no longer in the room
                                listener.onRoomClosed(roomId);
                            } else {
                                if (hasActiveNonCreator) {
                                    // Someone else left the room; only reported while the looked-up participant is active
                                    listener.onParticipantLeft(roomId, participant);
                                }
                            }
                        }

                        // Checked separately from status, so a change to both status and role
                        // gives the status event and then onParticipantUpdated.
                        if (participant.hasChange("role")) {
                            listener.onParticipantUpdated(participant.getRoomId(), participant);
                        }
                    }
                }
            }
        }
        else if (mo instanceof DBAttribute) {
            DBAttribute attribute = (DBAttribute) mo;
            if ("room_property".equals(attribute.getType()) && attribute.hasChange("value")) {
                // For room properties the room id is held in extra1 and the property name in
                // name2.
                final String roomId = attribute.getExtra1();
                final Set<IChatRoomListener> listeners = getListenersForRoom(roomId);

                if (listeners != null) {
                    // Only a few room properties are triggered with event
                    ElvavoChatRoom$Property property = ElvavoChatRoom$Property.fromPropertyName(attribute.getName2());
                    // Names that map to no property, and properties other than the three handled
                    // below, produce no event.
                    if (property != null) {
                        switch (property) {
                            case groupImageToken:
                                for (IChatRoomListener listener : listeners) {
                                    listener.onRoomSynced(roomId);
                                }
                                break;
                            case theme:
                                for (IChatRoomListener listener : listeners) {
                                    listener.onRoomUpdated(roomId, attribute.getValue());
                                }
                                break;
                            case muteNotification:
                                for (IChatRoomListener listener : listeners) {
                                    // Only the exact value "1" sets the flag; "0", "true" or a
                                    // null value all pass false.
                                    listener.onRoomFlagChanged(roomId, "1".equals(attribute.getValue()));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
