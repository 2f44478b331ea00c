package com.elvavo.elvavo.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomInfoFragment;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemePickerActivityTest {

    // Job 48: from a group's info screen the theme picker (started by its intent: nothing in the
    // app starts it) picks the second theme; the group's theme is stored and reaches the other member
    @Test
    public void pickedThemeStoredAndSentToGroup() throws Exception {
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer peer = ChatSupport.peer(server, "+85261230002", "Bob")) {
            StandIn.Account me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
            peer.send("<iq type='set' id='g-1' to='127.0.0.1'><create xmlns='urn:elvavo:group'><subject>Trip</subject>"
                    + "<member jid='" + me.jid + "'/></create></iq>");
            assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"g-1\""), 5_000));
            MainActivity main = (MainActivity) StandIn.launch();
            String[] roomId = new String[1];
            assertTrue(StandIn.waitFor(() -> (roomId[0] = groupRoomId()) != null, 20_000));
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
            assertTrue(StandIn.waitFor(() -> room.getLocalMember() != null, 10_000));
            main.getNavigationManager().beginTransaction().replace(FragmentInfo.CHAT_ROOM_INFO).setTag(roomId[0])
                    .setFragmentProcessor((fragment, info) -> ((ChatRoomInfoFragment) fragment).bindChatRoom(room))
                    .commit();
            shadowOf(Looper.getMainLooper()).idle();

            ChatRoomInfoFragment info = (ChatRoomInfoFragment) main.getCurrentFragment();
            info.startActivityForResult(new Intent(main, ThemePickerActivity.class)
                    .putExtra("com.elvavo.elvavo.im.fragment.ChatRoomInfo.STARTING_POSITION", 1), 10200);
            Intent started = shadowOf(main).getNextStartedActivity();
            ThemePickerActivity picker = Robolectric.buildActivity(ThemePickerActivity.class, started).setup().get();
            picker.findViewById(android.R.id.content).findViewWithTag(1).performClick();
            assertTrue(picker.isFinishing());
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

            assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("ocean"), 10_000));
            assertEquals("ocean", ElvavoChatRoom.getRoomById(roomId[0]).getTheme());
        } finally {
            server.stop();
        }
    }

    private static String groupRoomId() {
        Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT roomId FROM ChatRoom WHERE type = ?",
                new String[] {String.valueOf(ElvavoChatType.GROUP.ordinal())});
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
