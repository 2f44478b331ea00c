/*
 * Roster listener that tells ChatRoomFragment$65 to unregister it and recheck the report banner as
 * soon as a user or subscription status changes.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.listener.IElvavoRosterListener;
import com.elvavo.roster.ElvavoRosterSource;

class ChatRoomFragment$65$1 implements IElvavoRosterListener {
    final ChatRoomFragment$65 bannerTask;
    final IElvavoConnect connect;

    ChatRoomFragment$65$1(ChatRoomFragment$65 task, IElvavoConnect connect) {
        this.bannerTask = task;
        this.connect = connect;
    }

    @Override
    public void onRosterUserChanged(ElvavoRosterSource rosterSource, String userId) {
        // Any user change ends the wait, whatever the source or user id.
        this.bannerTask.unregisterRosterListener(this.connect);
    }

    @Override
    public void onRosterStatusChanged(ElvavoRosterSource rosterSource, int subscription_status) {
        this.bannerTask.unregisterRosterListener(this.connect);
    }

    /**
     * Whole-roster changes are ignored, so they do not end the wait.
     */
    @Override
    public void onRosterChanged(ElvavoRosterSource rosterSource) {
    }
}
