package com.elvavo.elvavo.im.fragment.chatRoom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.welvetra.wispiapp.R;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomInfoFragmentTest {

    // Job 52: leaving a group from its info screen leaves it on the server and returns to the chats
    @Test
    public void leaveGroupLeavesOnServerAndOpensChats() throws Exception {
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer peer = ChatSupport.peer(server, "+85261230002", "Bob")) {
            StandIn.Account me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
            peer.send("<iq type='set' id='g-1' to='127.0.0.1'><create xmlns='urn:elvavo:group'><subject>Trip</subject>"
                    + "<member jid='" + me.jid + "'/></create></iq>");
            assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"g-1\""), 5_000));
            MainActivity main = (MainActivity) StandIn.launch();
            String[] roomId = new String[1];
            assertTrue(StandIn.waitFor(() -> (roomId[0] = RoomSupport.groupColumn("roomId")) != null, 20_000));
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
            assertTrue(room instanceof ElvavoMUC);
            // The group's members are synced after its room (the user's own membership with them).
            assertTrue(StandIn.waitFor(() -> room.getLocalMember() != null, 10_000));

            main.getNavigationManager().beginTransaction().replace(FragmentInfo.CHAT_ROOM_INFO).setTag(roomId[0])
                    .setFragmentProcessor((fragment, info) -> ((ChatRoomInfoFragment) fragment).bindChatRoom(room))
                    .commit();
            shadowOf(Looper.getMainLooper()).idle();
            ChatRoomInfoFragment info = (ChatRoomInfoFragment) main.getCurrentFragment();
            info.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_settings_menu_delete_and_leave));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertTrue(peer.received(), StandIn.waitFor(() -> main.getCurrentFragment() != null
                    && main.getCurrentFragment().getClass() == FragmentInfo.CHATS.getClazz(), 10_000));
            assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("<left"), 5_000));
        } finally {
            server.stop();
        }
    }
}
