package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.database.Cursor;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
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
    /**
     * The signed-up local account; its jid is put into raw stanzas and matched in the peer's
     * traffic.
     */
    private StandIn.Account me;

    @Before
    public void signIn() throws Exception {
        server = StandIn.startServer();
        me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230002", "Bob");
    }

    /**
     * Kept out of signIn so a test can change server state before the client connects.
     */
    private static void launch() throws Exception {
        StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
    }

    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    // The SDK creates a group with a contact; the group room is stored, a text sent in it
    // reaches the member, and when the owner leaves the member is told
    @Test
    public void createGroupStoresRoomAndFansOutMessages() throws Exception {
        launch();
        // One-element arrays let the anonymous callback record results that the polling lambda
        // reads later.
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
        // Waits for the IQ answer and for the stored group row together; the room id is captured
        // in the same expression, so it is the value read when the condition held.
        assertTrue(StandIn.waitFor(() -> answered[0] && (roomId[0] = RoomSupport.groupColumn("roomId")) != null, 10_000));
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
        // The cast to ElvavoMUC before leaveRoom below depends on this check.
        assertTrue(room instanceof ElvavoMUC);
        // The name is polled on its own, so the test tolerates the row existing before its name is
        // stored.
        assertTrue(StandIn.waitFor(() -> "Team".equals(RoomSupport.groupColumn("roomName")), 5_000));

        assertEquals(0, room.sendTextMessage("hi team"));
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("hi team"), 10_000));

        // The owner leaves: the server and the members are told.
        assertEquals(0, ((ElvavoMUC) room).leaveRoom(null));
        // (?s) lets .* match across newlines in the peer's log, and Pattern.quote escapes the jid
        // so it matches literally inside the left notification.
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().matches("(?s).*<left[^>]*><member jid=\"" + java.util.regex.Pattern.quote(me.jid) + "\".*"), 10_000));
    }

    // A group a contact made with the user while the app was away is stored, with its name
    // and members, once the app has logged in and synced
    @Test
    public void groupMadeWhileAwayIsSyncedAfterLogin() throws Exception {
        // The peer creates a group with the local user as a member before the client is launched;
        // the reply carrying id g-1 shows the server handled it.
        peer.send("<iq type='set' id='g-1' to='127.0.0.1'><create xmlns='urn:elvavo:group'><subject>Trip</subject>"
                + "<member jid='" + me.jid + "'/></create></iq>");
        assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"g-1\""), 5_000));
        // The client is launched only after that reply, so the group can reach it only through
        // what it syncs after login.
        launch();

        String[] roomId = new String[1];
        assertTrue(StandIn.waitFor(() -> (roomId[0] = RoomSupport.groupColumn("roomId")) != null && "Trip".equals(RoomSupport.groupColumn("roomName")), 10_000));
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
        // The owner must come out as the peer that sent the create IQ.
        assertTrue(StandIn.waitFor(() -> room.getOwner() != null && peer.jid.equals(room.getOwner().getJid()), 10_000));
    }

    // A contact makes the user an admin of his group; the user's member record takes the
    // group version the change came with, as the room does
    @Test
    public void roleChangeStoresMemberWithGroupVersion() throws Exception {
        peer.send("<iq type='set' id='g-1' to='127.0.0.1'><create xmlns='urn:elvavo:group'><subject>Trip</subject>"
                + "<member jid='" + me.jid + "'/></create></iq>");
        assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"g-1\""), 5_000));
        launch();
        String[] roomId = new String[1];
        assertTrue(StandIn.waitFor(() -> (roomId[0] = RoomSupport.groupColumn("roomId")) != null && "Trip".equals(RoomSupport.groupColumn("roomName")), 10_000));
        // The group version before the role change; the wait below compares against it to see that
        // the change was applied.
        String version = RoomSupport.groupColumn("version");

        // Sets role 1 on the local user's member entry in the room found by the sync.
        peer.send("<iq type='set' id='g-2' to='127.0.0.1'><changeroles xmlns='urn:elvavo:group' id='" + roomId[0] + "'>"
                + "<member jid='" + me.jid + "' role='1'/></changeroles></iq>");
        // Polls until the room's version moves off its earlier value.
        assertTrue(StandIn.waitFor(() -> !version.equals(RoomSupport.groupColumn("version")), 10_000));
        // try-with-resources closes the cursor. The participant row for this user and room must
        // carry the room's current version.
        try (Cursor member = ElvavoCursorFactory.rawQuery("SELECT version FROM ChatParticipant WHERE jid = ? AND roomId = ?",
                new String[] {me.jid, roomId[0]})) {
            assertTrue(member.moveToFirst());
            assertEquals(RoomSupport.groupColumn("version"), member.getString(0));
        }
    }
}
