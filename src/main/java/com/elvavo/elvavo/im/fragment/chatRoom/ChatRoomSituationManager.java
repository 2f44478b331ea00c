/*
 * Tracks who is typing in one chat room and what is known of when members were last seen. It turns
 * this into one status line, such as typing, online, last seen, participant count or loading, and
 * hands it to an EventListener on the main thread. Incoming chat-state messages and the local
 * user's composing events record per-user typing times. Presence updates from the LastSeenListener
 * base, link events and service events all call scheduleRefresh, which picks the text by room type
 * on ElvavoServiceExecutor. It repeats every 3000 ms while another user is typing, or while a
 * refresh is pending and the connection is down. setActive(true) attaches the message, service and
 * channel listeners and setActive(false) detaches them.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.channel.ChannelCreationListener;
import com.elvavo.channel.ChannelPacket;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoPresenceManager;
import com.elvavo.connect.object.IElvavoServiceListener;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.LastSeenListener;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Helper manager to update current chat room status like
 * "Online", "some is typing...", participant count, etc.
 */
@Deprecated
public class ChatRoomSituationManager extends LastSeenListener implements ChannelCreationListener, IElvavoServiceListener {

    private static final String TAG = ChatRoomSituationManager.class.getSimpleName();
    private Context context;
    private ElvavoChatRoom chatRoom;
    private Handler handler;
    /**
     * Maps a user id to the millisecond time of that user's latest COMPOSING state, or -1 after
     * ACTIVE or GONE; isTyping treats an entry as typing for 3000 ms after that time.
     */
    private Hashtable<String, Long> typingTimes;
    /**
     * Last member object seen for each user id, filled by updateMemberState; getTypingMembers only
     * returns users present here.
     */
    private Hashtable<String, ElvavoChatMember> members;
    /**
     * Delayed re-run of scheduleRefresh posted on the main-looper handler; each refresh pass
     * removes the previous one first, so a new pass replaces it instead of adding a second timer.
     */
    private UpdateChatRoomSituationRunnable updateRunnable = null;
    private MessageChangeListener messageListener = null;
    /**
     * Set by onLinkEstablished so that the next connected pass in a one-to-one room requests last
     * seen, and a disconnected pass keeps retrying; cleared after a connected pass and on service
     * start or stop.
     */
    private boolean refreshPending = false;
    /**
     * Last text delivered to onStatusChanged; postStatus compares against it to skip repeats, and
     * null lets the next post through.
     */
    private CharSequence currentText = null;

    /**
     * When true, group typing text joins every typing member's name with ", "; otherwise only the
     * member with the oldest recorded typing time is named.
     */
    boolean showNames = false;
    private EventListener listener;

    /**
     * onStatusChanged arrives on the main looper through postStatus; onCleared and onLastSeen are
     * called directly on the thread of the event that triggered them.
     */
    public static interface EventListener {
        void onCleared();

        void onStatusChanged(CharSequence text);

        void onLastSeen(String userId, Date time, CharSequence timeInText);
    }

    /**
     * Registered with the base class in the constructor: passes each presence update to
     * onLastSeen, then recomputes the status text.
     */
    private class LastSeenCallback implements LastSeenListener.Callback {
        @Override
        public void onLastSeenUpdate(LastSeenListener.LastSeenInfo lastSeenInfo) {
            notifyLastSeen(lastSeenInfo);
            scheduleRefresh();
        }
    }

    /**
     * The handler is bound to the context's main looper, so every status post and every delayed
     * refresh runs there. Listeners are not attached until setActive(true).
     */
    public ChatRoomSituationManager(Context context, ElvavoChatRoom chatRoom) {
        super(context);
        this.context = context;
        this.chatRoom = chatRoom;
        this.typingTimes = new Hashtable<String, Long>();
        this.members = new Hashtable<String, ElvavoChatMember>();
        this.handler = new Handler(context.getMainLooper());

        setCallback(new LastSeenCallback());
        initOtherPartyStatus();
    }

    /**
     * For rooms other than SYSTEM_TEAM, GROUP and SMS, passes the first other member's jid to the
     * base class's addUser; with no other members nothing is added.
     */
    private void initOtherPartyStatus() {
        if (chatRoom != null) {
            ElvavoChatType type = chatRoom.getData().getType();
            switch (type) {
                case SYSTEM_TEAM:
                case GROUP:
                case SMS:
                    break;
                default:
                    List<ElvavoChatMember> members = chatRoom.getOtherMembers();

                    if (!members.isEmpty()) {
                        addUser(members.get(0).getJid());
                    }
            }
        }
    }

    /**
     * The null check on messageListener keeps repeated setActive(true) calls from adding a second
     * message listener, and deactivation nulls it so the next activation registers a new one. With
     * no room, only the base class's active flag changes. A null connect just skips the service
     * listener.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (chatRoom != null) {
            IElvavoConnect connect = getConnect();
            if (active) {
                if (messageListener == null) {
                    messageListener = new MessageChangeListener();
                    ElvavoChatRoom.addMessageListener(messageListener, chatRoom.getRoomId());
                }
                if (connect != null) {
                    connect.addServiceListener(this);
                }
                ElvavoChannel.addChannelCreationListener(this);
            } else {
                if (messageListener != null) {
                    ElvavoChatRoom.removeMessageListener(messageListener);
                    messageListener = null;
                }
                if (connect != null) {
                    connect.removeServiceListener(this);
                }
                ElvavoChannel.removeChannelCreationListener(this);
            }
        }
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the new room, seeds its other party and recomputes the status in that order, so the
     * refresh reads the reloaded data.
     */
    public void setChatRoom(ElvavoChatRoom chatRoom) {
        this.chatRoom = chatRoom;

        reloadRoom();
        initOtherPartyStatus();
        scheduleRefresh();
    }

    private IElvavoConnect getConnect() {
        return ApplicationClass.getInstance().getElvavoConnect();
    }

    /**
     * Any exception from the lookup or from isConnected, including a null connect, is swallowed
     * and read as not connected.
     */
    private boolean isConnected() {
        boolean connected = false;
        try {
            connected = getConnect().isConnected();
        } catch (Exception ex) {
        }
        return connected;
    }

    /**
     * Stops at the first recorded user who typed within 3000 ms; with excludeSelf the current
     * user's id is skipped, compared ignoring case.
     */
    private boolean hasTypingUser(boolean excludeSelf) {
        Enumeration<String> userIds = typingTimes.keys();
        while (userIds.hasMoreElements()) {
            String userId = userIds.nextElement();

            if (excludeSelf && userId.equalsIgnoreCase(ElvavoDatabase.User.currentUser.getValue())) {
                continue;
            }

            if (isTyping(userId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only NATIVE and GROUP rooms yield members, and in NATIVE rooms a user must also have an
     * ONLINE last-seen state. Each member must be in members and still typing. Other room types
     * give an empty array.
     */
    private ElvavoChatMember[] getTypingMembers(boolean excludeSelf) {
        List<ElvavoChatMember> typingMembers = new ArrayList<ElvavoChatMember>();

        if (chatRoom != null) {
            ElvavoChatType type = chatRoom.getData().getType();

            if (type == ElvavoChatType.NATIVE || type == ElvavoChatType.GROUP) {
                Enumeration<String> userIds = typingTimes.keys();
                while (userIds.hasMoreElements()) {
                    String userId = userIds.nextElement();

                    if (excludeSelf && userId.equalsIgnoreCase(ElvavoDatabase.User.currentUser.getValue())) {
                        continue;
                    }

                    if (type == ElvavoChatType.NATIVE) {
                        LastSeenInfo lastSeen = getLastSeenInfo(userId);
                        if (lastSeen != null) {
                            ElvavoPresenceManager.LastSeenCallback.LastSeenState state = lastSeen.getState();
                            if (state == ElvavoPresenceManager.LastSeenCallback.LastSeenState.ONLINE) {
                                if (members.containsKey(userId) && isTyping(userId)) {
                                    typingMembers.add(members.get(userId));
                                }
                            }
                        }
                    } else if (type == ElvavoChatType.GROUP) {
                        if (members.containsKey(userId) && isTyping(userId)) {
                            typingMembers.add(members.get(userId));
                        }
                    }
                }
            }

            // Sorts by ascending typing time, so members with times 2000 and 1500 come out as the
            // 1500 member first; that first member is the one named when showNames is false.
            if (typingMembers.size() > 1) {
                Collections.sort(typingMembers, new Comparator<ElvavoChatMember>() {
                    @Override
                    public int compare(ElvavoChatMember lhs, ElvavoChatMember rhs) {
                        long lt = typingTimes.get(lhs.getJid());
                        long rt = typingTimes.get(rhs.getJid());

                        if (lt > rt) return 1;
                        if (lt < rt) return -1;

                        return 0;
                    }
                });
            }
        }

        return typingMembers.toArray(new ElvavoChatMember[typingMembers.size()]);
    }

    public void reloadRoom() {
        if (chatRoom != null) {
            chatRoom.reload();
        }
    }

    /**
     * Counts participants of the current room, or 0 with no room.
     */
    public int getParticipantCount() {
        return chatRoom != null ? chatRoom.getParticipants().size() : 0;
    }

    /**
     * An empty or null id is never a user; otherwise the id must be found in the ElvavoUser store.
     */
    public static boolean isElvavoUser(String imUserId) {
        return !TextUtils.isEmpty(imUserId) && ManagedObjectFactory.ElvavoUser.find(imUserId) != null;
    }

    /**
     * The number is normalized before lookup; any exception during normalizing or lookup is logged
     * at debug level and yields false.
     */
    public static boolean isNativeContact(String phoneNumber) {
        boolean result = false;
        try {
            result = ManagedObjectFactory.NativeContact.find(ElvavoStringUtils.normalizePhoneNumber(phoneNumber)) != null;
        } catch (Exception e) {
            Log.d(TAG, "Cannot get display name from system address book.");
        }

        return result;
    }

    @Override
    public void onChannelCreated(ChannelPacket packet) {
    }

    /**
     * A new link marks a refresh as pending, which makes the next connected one-to-one pass
     * request last seen and a disconnected pass retry every 3000 ms.
     */
    @Override
    public void onLinkEstablished(ChannelPacket packet, String message) {
        refreshPending = true;
        scheduleRefresh();
    }

    @Override
    public void onLinkDisconnected(ElvavoError error, String message) {

    }

    /**
     * Handles the local user's own chat state. Sending is off for SYSTEM_TEAM and SMS, follows the
     * group typing setting for GROUP, and is on for all other types. Nothing is recorded or sent
     * while disconnected.
     */
    public void onLocalState(ElvavoMessage.MessageState state) {
        if (chatRoom != null && state != null) {
            ElvavoChatMember me = ElvavoChatMember.getSelf();
            if (me != null) {
                long start = getTypingTime(me.getJid());
                ElvavoChatType type = chatRoom.getData().getType();
                boolean send;
                switch (type) {
                    case SYSTEM_TEAM:
                        send = false;
                        break;
                    case GROUP:
                        send = ConfigUtils.isGroupTypingIndicatorEnabled();
                        break;
                    case SMS:
                        send = false;
                        break;
                    default:
                        send = true;
                }

                if (isConnected() && send) {
                    switch (state) {
                        case COMPOSING:
                            // Throttles outgoing composing: it is recorded and sent only when more
                            // than 1500 ms have passed since the last recorded one. With a time of
                            // 10000, a call at 11200 (1200 ms) is dropped and one at 11600 is
                            // sent. After a reset the time is -1, so the next one always goes out.
                            if (System.currentTimeMillis() - start > 1500) {
                                updateMemberState(me, state, false);
                                chatRoom.sendMessageState(state); //actually send local state to room
                            }
                            break;
                        case ACTIVE:
                            chatRoom.sendMessageState(state); //actually send local state to room
                            updateMemberState(me, state, false);
                            break;
                        // Other states are not sent; the local record is reset as if ACTIVE, which
                        // clears the typing time.
                        default:
                            updateMemberState(me, ElvavoMessage.MessageState.ACTIVE, false);
                    }
                }
            }
        }
    }

    /**
     * Service start or stop drops any pending refresh, tells the listener to clear, then
     * recomputes the status.
     */
    @Override
    public void onServiceStarted() {
        refreshPending = false;
        notifyCleared();
        scheduleRefresh();
    }

    @Override
    public void onServiceStopped(String message) {
        refreshPending = false;
        notifyCleared();
        scheduleRefresh();
    }

    @Override
    public void onServiceStarting(String message) {
    }

    @Override
    public void onServiceStopping(String message) {

    }

    @Override
    public void onLoginResult(int result) {

    }

    @Override
    public void onAppLogout() {

    }

    @Override
    public void onStopServiceRequest() {

    }

    @Override
    public void onStopServiceResult(ElvavoError error, String message) {

    }

    // ------ Helper methods --------

    private boolean isTyping(String userId) {
        // A user is typing only if the stored time is positive and at most 3000 ms old, so -1 from
        // a reset or a missing entry always reads as not typing. Typed at 5000: still typing at
        // 8000, not at 8001.
        long lastTypingTime = getTypingTime(userId);
        return lastTypingTime > 0 && (System.currentTimeMillis() - lastTypingTime <= 3000);
    }

    /**
     * Returns -1 for an empty id or a user with no entry.
     */
    private long getTypingTime(String userId) {
        return TextUtils.isEmpty(userId) || !typingTimes.containsKey(userId) ? -1 :
                typingTimes.get(userId);
    }

    /**
     * Stores the member, then sets its typing time; other states only store the member. Remote
     * states pass autoShow true to refresh at once, while local states pass false.
     */
    private void updateMemberState(ElvavoChatMember chatMember, ElvavoMessage.MessageState state, boolean autoShow) {
        if (chatMember != null && state != null) {
            String userId = chatMember.getJid();

            members.put(userId, chatMember);

            switch (state) {
                case COMPOSING: // update now
                    typingTimes.put(userId, System.currentTimeMillis());
                    break;
                case ACTIVE: // reset state
                    typingTimes.put(userId, -1L);
                    break;
                case GONE: //inactive now
                    typingTimes.put(userId, -1L);
                    break;
            }

            if (autoShow) {
                scheduleRefresh();
            }
        }
    }

    // ------ Handler methods -------

    public void scheduleRefresh() {
        // The whole pass runs on ElvavoServiceExecutor, and texts reach the listener through
        // postStatus on the main looper. Removing the pending delayed run first keeps repeated
        // calls from stacking timers.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (updateRunnable != null) {
                    handler.removeCallbacks(updateRunnable);
                }

                updateRunnable = null;

                // When inactive, or with no context or room, only the fallback text from
                // getStatusText is posted and nothing is rescheduled.
                if (isActive() && context != null && chatRoom != null) {
                    IElvavoConnect connect = getConnect();

                    if (connect != null && connect.isConnected()) {
                        // Read before the status is built, so a user whose typing shows in this
                        // pass also gets a follow-up pass that removes the typing text once 3000
                        // ms have passed.
                        boolean typing = hasTypingUser(true);
                        ElvavoChatType type = chatRoom.getData().getType();

                        switch (type) {
                            case SYSTEM_TEAM:
                                updateSystemTeamStatus();
                                break;
                            case GROUP:
                                updateGroupStatus();
                                break;
                            case SMS:
                                break;
                            default:
                                // Asks the base class for last seen only after a link event set
                                // the flag; the flag is cleared at the end of this connected pass.
                                if (refreshPending) {
                                    requestLastSeen(false);
                                }
                                updateOneToOneStatus();
                        }

                        if (typing) {
                            updateRunnable = new UpdateChatRoomSituationRunnable();
                            handler.postDelayed(updateRunnable, 3000);
                        }

                        refreshPending = false;
                    } else {
                        // While disconnected, shows last-seen or loading text; a pending flag from
                        // a link event keeps retrying every 3000 ms until a connected pass clears
                        // it.
                        postStatus(getStatusText());

                        if (refreshPending) {
                            updateRunnable = new UpdateChatRoomSituationRunnable();
                            handler.postDelayed(updateRunnable, 3000);
                        }
                    }
                } else {
                    postStatus(getStatusText());
                }
            }
        });
    }

    private class UpdateChatRoomSituationRunnable implements Runnable {
        @Override
        public void run() {
            scheduleRefresh();
        }
    }

    private String getStatusText() {
        String text;
        // Group rooms and a missing room show loading here. Other rooms use the first other
        // member's last seen.
        if (chatRoom == null || chatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
            text = context.getString(R.string.ss_loading);
        } else {
            List<ElvavoChatMember> members = chatRoom.getOtherMembers();

            if (!members.isEmpty()) {
                // getLastSeenInfo may return null, which formatLastSeen renders as the loading
                // text.
                text = formatLastSeen(getLastSeenInfo(members.get(0).getJid()));
            } else {
                text = context.getString(R.string.ss_loading);
            }
        }

        return text;
    }

    /**
     * NEVER_SEEN shows the last-seen title with the hidden text, and a known time is formatted by
     * DateUtil, ONLINE included. Null info or a null time reads as loading.
     */
    private String formatLastSeen(LastSeenListener.LastSeenInfo lastSeen) {
        if (lastSeen != null) {
            if (lastSeen.getState() == ElvavoPresenceManager.LastSeenCallback.LastSeenState.NEVER_SEEN) {
                return context.getString(R.string.ss_last_seen_title, context.getString(R.string.last_seen_hidden));
            }
            Date lastSeenTime = lastSeen.getTime();

            if (lastSeenTime != null) {
                return DateUtil.formatLastSeenTime(lastSeenTime, context);
            }
        }

        return context.getString(R.string.ss_loading);
    }

    /**
     * Uses the first other member: blank for unknown ids, typing or online when ONLINE, and
     * otherwise formatted last seen or loading. With no other member it logs a warning and posts
     * blank.
     */
    private void updateOneToOneStatus() {
        List<ElvavoChatMember> members = chatRoom.getOtherMembers();
        if (members.size() > 0) {
            String userId = members.get(0).getJid();

            // If the other party is neither a Elvavo user nor a native contact, the status stays
            // blank.
            if (!isElvavoUser(userId) && !isNativeContact(userId)) {
                postStatus("");
            } else {
                LastSeenInfo lastSeen = getLastSeenInfo(userId);

                if (lastSeen != null) {
                    if (lastSeen.getState() == ElvavoPresenceManager.LastSeenCallback.LastSeenState.ONLINE) {
                        if (isTyping(userId)) {
                            postStatus(context.getString(R.string.ss_typing));
                        } else {
                            postStatus(context.getString(R.string.ss_online));
                        }
                    } else {
                        postStatus(formatLastSeen(lastSeen));
                    }
                } else {
                    postStatus(formatLastSeen(lastSeen));
                }
            }
        } else {
            Log.w(TAG, "Other Party User not found!?");
            postStatus("");
        }
    }

    /**
     * Fewer than 2 participants shows the no-participant text. With typing indicators on and other
     * members typing, it shows names followed by the typing string, such as "A, B" then the typing
     * string when showNames is set. Otherwise it shows the participant count.
     */
    private void updateGroupStatus() {
        int count = getParticipantCount();
        if (count >= 2) {
            ElvavoChatMember[] typingMembers = getTypingMembers(true);

            if (ConfigUtils.isGroupTypingIndicatorEnabled() && typingMembers.length > 0) {
                String text;
                if (showNames) {
                    text = "";
                    for (int i = 0; i < typingMembers.length; i++) {
                        ElvavoChatMember member = typingMembers[i];

                        if (i > 0) {
                            text += ", ";
                        }
                        text += member.getDisplayName();
                    }
                } else {
                    text = typingMembers[0].getDisplayName();
                }
                text += " " + context.getString(R.string.ss_typing);
                postStatus(text);
            } else {
                postStatus(context.getString(R.string.N_PARTICIPANTS, count));
            }
        } else {
            postStatus(context.getString(R.string.ROOM_NO_PARTICIPANT));
        }
    }

    /**
     * System team rooms always show as online.
     */
    private void updateSystemTeamStatus() {
        postStatus(context.getString(R.string.ss_online));
    }

    /**
     * Clearing the remembered text makes the next postStatus notify even when the text is
     * unchanged.
     */
    public void resetText(){
        currentText = null;
    }

    // -------- UI Handler methods --------

    private void notifyCleared() {
        if (listener != null) {
            listener.onCleared();
        }
    }

    /**
     * Null text becomes "", and the repeat check runs inside the posted runnable, so two equal
     * posts in a row notify the listener once.
     */
    private void postStatus(final CharSequence text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CharSequence myText = text != null ? text : "";
                if (currentText == null || !currentText.equals(myText)) {
                    currentText = myText;
                    if (listener != null) {
                        listener.onStatusChanged(myText);
                    }
                }
            }
        });
    }

    /**
     * ONLINE is shown as the online text whatever the time. Otherwise a known time is formatted,
     * or the text stays null, and the raw time is passed on alongside it.
     */
    private void notifyLastSeen(final LastSeenInfo lastSeen) {
        if (context != null && lastSeen != null) {
            final String userId = lastSeen.getJid();
            final Date lastSeenTime = lastSeen.getTime();
            String lastSeenTimeInText = null;

            if (lastSeen.getState() == ElvavoPresenceManager.LastSeenCallback.LastSeenState.ONLINE) {
                lastSeenTimeInText = context.getString(R.string.ss_online);
            } else if (lastSeenTime != null) {
                lastSeenTimeInText = DateUtil.formatLastSeenTime(lastSeenTime, context);
            }

            if (listener != null) {
                listener.onLastSeen(userId, lastSeenTime, lastSeenTimeInText);
            }
        }
    }

    // --------- others -------------

    public class MessageChangeListener implements IMessageListener {

        /**
         * Maps the chat-state strings composing, gone and active to member states with autoShow
         * on; a null or any other state is ignored.
         */
        @Override
        public void onMessageReceived(ElvavoMessage message, MessageEvent event) {
            String type = message.getChatState();
            if (type != null) {
                switch (type) {
                    case "composing":
                        updateMemberState(message.getSender(), ElvavoMessage.MessageState.COMPOSING, true);
                        break;
                    case "gone":
                        updateMemberState(message.getSender(), ElvavoMessage.MessageState.GONE, true);
                        break;
                    case "active":
                        updateMemberState(message.getSender(), ElvavoMessage.MessageState.ACTIVE, true);
                        break;
                }
            }
        }

        @Override
        public void onMessageUpdated(ElvavoMessage message, MessageEvent event) {

        }
    }
}
