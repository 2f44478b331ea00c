/*
 * Decides whether the chat room shows a banner for reporting an unknown sender and sends the
 * result to the fragment's uiHandler. If there is no connection implementation, or its roster is
 * not loading, the decision is made at once. Otherwise a roster listener is registered on the
 * fragment and the decision waits for the first user or status change, after which
 * unregisterRosterListener removes the listener and decides. The banner is shown only for a
 * native-type room whose chat has not started, with reporting enabled, for a member with a jid who
 * is neither blocked nor found as a stored user. Showing it also replaces the fragment's
 * participants with a single non-friend entry for that jid.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.ConfigUtils;

import java.util.ArrayList;

class ChatRoomFragment$65 implements Runnable {
    final ChatRoomFragment chatRoomFragment;

    ChatRoomFragment$65(ChatRoomFragment fragment) {
        this.chatRoomFragment = fragment;
    }

    @Override
    public void run() {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        // The cast assumes this implementation class; a different connect implementation throws
        // ClassCastException here.
        ElvavoConnectMassMarketImpl elvavoConnectMassMarket = elvavoConnect == null ? null : (ElvavoConnectMassMarketImpl) elvavoConnect.getConnectImpl();
        if (elvavoConnectMassMarket == null || !elvavoConnectMassMarket.isRosterLoading()) {
            updateReportBanner();
            return;
        }
        // Wait for the roster before deciding whether the sender is unknown
        if (this.chatRoomFragment.rosterListener == null) {
            this.chatRoomFragment.rosterListener = new ChatRoomFragment$65$1(this, elvavoConnect);
            elvavoConnect.getRosterManager().addListener(this.chatRoomFragment.rosterListener);
        }
    }

    /**
     * Called from the listener itself; clearing the field lets a later run register a new listener
     * if it needs to.
     */
    final void unregisterRosterListener(IElvavoConnect elvavoConnect) {
        elvavoConnect.getRosterManager().removeListener(this.chatRoomFragment.rosterListener);
        this.chatRoomFragment.rosterListener = null;
        updateReportBanner();
    }

    private void updateReportBanner() {
        boolean hide = true;
        StringBuilder sb = new StringBuilder();
        // isValidRoom is true only when every check passes: chat not started, reporting enabled,
        // room present and of NATIVE type, member present with a non-null jid.
        boolean isValidRoom = (this.chatRoomFragment.chatStarted || !ConfigUtils.isUnknownUserReportEnabled() || this.chatRoomFragment.chatRoom == null || this.chatRoomFragment.chatRoom.getRoom().getChatType() != ElvavoChatType.NATIVE || this.chatRoomFragment.chatMember == null || this.chatRoomFragment.chatMember.getJid() == null) ? false : true;
        sb.append("Check unknown user: in valid room = " + isValidRoom);
        if (isValidRoom) {
            String contactId = this.chatRoomFragment.chatMember.getJid();
            boolean isBlocked = ManagedObjectFactory.UserProfile.isBlocked(contactId);
            sb.append(", blocked = " + isBlocked);
            if (!isBlocked) {
                // A jid with a stored user record counts as a friend, and a friend leads to hiding
                // the banner.
                boolean isFriend = ManagedObjectFactory.ElvavoUser.findByJid(contactId, new ManagedObjectContext()) != null;
                sb.append(", friend = " + isFriend);
                if (!isFriend) {
                    // Replaces any earlier participants list with exactly one entry for the
                    // unknown sender.
                    this.chatRoomFragment.participants = new ArrayList<>();
                    UserInfo user = new UserInfo();
                    user.setJid(contactId);
                    user.setFriend(false);
                    this.chatRoomFragment.participants.add(user);
                    hide = false;
                }
            }
        }
        Log.info(ChatRoomFragment.logTag, sb.append(", hide report banner = " + hide).toString());
        // Message code 1260 carries the hide flag as a Boolean object; true hides the banner,
        // false shows it.
        this.chatRoomFragment.uiHandler.obtainMessage(1260, Boolean.valueOf(hide)).sendToTarget();
    }
}
