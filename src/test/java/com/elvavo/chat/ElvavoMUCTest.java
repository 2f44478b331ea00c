package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.type.ElvavoError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoMUCTest {

    private StandInServer server;
    private ChatSupport.Peer peer;

    @Before
    public void signIn() throws Exception {
        server = StandIn.startServer();
        StandIn.signUp(server, "+85261230001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230002", "Bob");
        StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
    }

    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    // Job 149: the SDK creates a group with a contact; the group room is stored and a text sent in
    // it reaches the member
    @Test
    public void createGroupStoresRoomAndFansOutMessages() {
        ElvavoError[] failed = new ElvavoError[1];
        boolean[] answered = new boolean[1];
        ElvavoMUC.createGroup(Collections.singleton(new ElvavoChatMember(peer.jid)), null, "Team",
                new ElvavoMUC.GroupCreateCallback() {
                    @Override
                    public void onResponse(ElvavoIQ iq) {
                        answered[0] = true;
                    }

                    @Override
                    public void onError(ElvavoError error, String errorText) {
                        failed[0] = error;
                    }
                });
        String[] roomId = new String[1];
        assertTrue(StandIn.waitFor(() -> answered[0] && (roomId[0] = groupRoomId()) != null, 10_000));
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
        assertTrue(room instanceof ElvavoMUC);
        assertTrue(StandIn.waitFor(() -> "Team".equals(room.getDisplayName()), 5_000));

        assertEquals(0, room.sendTextMessage("hi team"));
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("hi team"), 10_000));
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
