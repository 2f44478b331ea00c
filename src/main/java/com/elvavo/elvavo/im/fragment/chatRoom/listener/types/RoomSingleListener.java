/*
 * Turns presence, user profile and block-list changes for a one-to-one room into header updates.
 * The constructor registers the room id, with its parenthetical part stripped, with a
 * LastSeenListener. join enables that listener and subscribes to the UserProfile and BlockedUser
 * tables, and leave undoes both. Last-seen results and typing set the subtitle, profile image or
 * gender changes request a room-info reload, and name changes set the title.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.listener.types;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.ElvavoPresenceManager;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomChangeListener;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.utils.LastSeenListener;
import com.welvetra.wispiapp.R;

import java.util.Date;
import java.util.Locale;

public class RoomSingleListener extends BaseRoomListener implements ManagedObjectContext.ManagedObjectListener,
        LastSeenListener.Callback {

    private LastSeenListener lastSeenListener;

    public RoomSingleListener(IRoomChangeListener listener, String roomId) {
        super(listener, roomId);
        lastSeenListener = new LastSeenListener(ApplicationClass.getInstance());
        lastSeenListener.setCallback(this);
        lastSeenListener.addJid(StringUtil.stripParenthetical(roomId));
    }

    @Override
    public void join() {
        super.join();
        lastSeenListener.setEnabled(true);
        ManagedObjectContext.addListener(ElvavoTable.UserProfile, this);
        ManagedObjectContext.addListener(ElvavoTable.BlockedUser, this);
    }

    @Override
    public void leave() {
        super.leave();

        lastSeenListener.setEnabled(false);
        ManagedObjectContext.removeListener(ElvavoTable.UserProfile, this);
        ManagedObjectContext.removeListener(ElvavoTable.BlockedUser, this);
    }

    @Override
    public void onChatStateChanged(ElvavoChatMember member, ElvavoMessage.MessageState state) {

        if (state == ElvavoMessage.MessageState.COMPOSING) {

            getListener().onSubtitleChanged(StringUtil.getStringRes(R.string.ss_typing));
        }
    }

    @Override
    public void onActive() {
        // Requests fresh last-seen data; the answer arrives through onLastSeen.
        lastSeenListener.refreshAll(true);
    }

    @Override
    public void onInactive() {
        getListener().onSubtitleChanged(StringUtil.getStringRes(R.string.ss_loading));
    }

    @Override
    public void onChanged(ManagedObject object) {
        Log.debug(String.format(Locale.US, "On objects changed: %s %s", object.toString(), object.getChangedEntries().toString()));

        if (object instanceof DBUserProfile) {

            DBUserProfile profile = (DBUserProfile) object;
            // Matches by substring, not equality; a profile whose jid is not contained in the room
            // id is ignored.
            if (!getRoomId().contains(profile.getJid())) {

                return;
            }

            // The two checks are independent, so one change can both reload room info and set the
            // title.
            if (profile.hasChange("image") || profile.hasChange("gender")) {

                getListener().onRoomInfoChanged();
            }

            if (profile.hasChange("name") || profile.hasChange("pinYinName")) {

                getListener().onTitleChanged(profile.getName());
            }
        }
        else if (object instanceof DBBlockedUser) {

            onBlockedUserChanged((DBBlockedUser) object);
        }
    }

    @Override
    public void onLastSeen(LastSeenListener.LastSeenInfo lastSeenInfo) {

        ElvavoPresenceManager.LastSeenCallback.LastSeenState state = lastSeenInfo.getState();

        String description = null;

        // NEVER_SEEN gives the prefix followed by the lowercased hidden text. Any other non-online
        // state uses the last-seen date, and with no date the description stays null and the
        // subtitle is left as it is.
        switch (state) {

            case ONLINE:
                description = StringUtil.getStringRes(R.string.ss_online);
                break;

            case NEVER_SEEN:
                description = StringUtil.getStringRes(R.string.ss_last_seen_prefix) +
                              StringUtil.getStringRes(R.string.last_seen_hidden).toLowerCase();
                break;

            default:
                Date date = lastSeenInfo.getLastSeenDate();
                if (date != null) {

                    description = DateUtil.formatLastSeen(date, ApplicationClass.getInstance());
                }
                break;
        }

        if (description != null) {

            getListener().onSubtitleChanged(description);
        }
    }

    private void onBlockedUserChanged(DBBlockedUser user) {
        // A row whose jid was cleared reports unblocked without a room check, while a jid
        // contained in the room id reports blocked; other rows are ignored.
        if (null == user.getJid() && user.hasChange("jid")) {
            getListener().onRoomInfoChanged();
            getListener().onBlockStateChanged(false);
        } else if (null != user.getJid() && getRoomId().contains(user.getJid())) {
            getListener().onRoomInfoChanged();
            getListener().onBlockStateChanged(true);
        }
    }
}
