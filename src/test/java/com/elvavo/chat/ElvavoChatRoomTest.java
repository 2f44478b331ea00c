package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoChatRoomTest {

    private StandInServer server;
    private ChatSupport.Peer peer;

    @Before
    public void signIn() throws Exception {
        server = StandIn.startServer();
        StandIn.signUp(server, "+85261230001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230002", "Bob");
        // The client is launched only after both accounts exist on the server. The 20 000 ms bound
        // fails the setup rather than letting it hang.
        StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
    }

    @After
    public void stop() throws Exception {
        // peer is still null if signIn threw before ChatSupport.peer returned. The check keeps
        // teardown from throwing on top of that failure, and the server is still stopped.
        if (peer != null) {
            peer.close();
        }
        server.stop();
    }

    // The SDK sends a text to a one-to-one room's peer; the stored message follows the
    // server's receipt, then the peer's delivery receipt
    @Test
    public void sendTextReachesPeerAndTracksReceipts() throws Exception {
        ElvavoChatRoom room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid));
        // The 0 is only the synchronous result of the call; delivery is asynchronous and is
        // checked below through the peer and the stored status.
        assertEquals(0, room.sendTextMessage("hello bob"));
        // The message id is taken from what the peer actually received, so the receipt sent below
        // names the same message; peer.received() serves as the failure text.
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.idOf("hello bob") != null, 10_000));
        String id = peer.idOf("hello bob");
        assertTrue(StandIn.waitFor(() -> status(id) == IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED, 10_000));

        // A hand-built delivery receipt in the urn:xmpp:receipts namespace, addressed to the local
        // user and echoing the message id.
        peer.send("<message to='" + StandIn.client().getConfiguration().getUserName() + "' id='r-1'>"
                + "<received xmlns='urn:xmpp:receipts' id='" + id + "'/></message>");
        assertTrue(StandIn.waitFor(() -> status(id) == IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED, 10_000));
    }

    // Error path: a text to an address the server does not know is marked failed
    @Test
    public void sendTextToUnknownAccountFails() {
        ElvavoChatRoom room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember("+85260000000@" + server.domain()));
        assertEquals(0, room.sendTextMessage("anyone there?"));
        // A one-element array lets the lambda keep the id it read, because captured locals must be
        // effectively final.
        String[] id = new String[1];
        // The last message id is read again on every poll because the room row may not be written
        // yet; the && keeps status from being asked for a null id.
        assertTrue(StandIn.waitFor(() -> (id[0] = lastMessageId(room)) != null
                && status(id[0]) == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED, 10_000));
    }

    // Marking a chat read up to an earlier message leaves a later one unread, in the
    // database and in the loaded message alike
    @Test
    public void markReadUpToMessageLeavesLaterOneUnread() throws Exception {
        String me = StandIn.client().getConfiguration().getUserName();
        peer.sendText(me, "m-1", "first");
        assertTrue(StandIn.waitFor(() -> status("m-1") == IM800Message.MessageStatus.INCOMING_UNREAD, 10_000));
        // A 10 ms gap keeps m-2 later than m-1 in time, and the read-up-to check below depends on
        // that order.
        Thread.sleep(10);
        peer.sendText(me, "m-2", "second");
        assertTrue(StandIn.waitFor(() -> status("m-2") == IM800Message.MessageStatus.INCOMING_UNREAD, 10_000));
        // The later message is loaded before the marking, so the last assertion checks an object
        // already in memory as well as the row.
        Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT * FROM ChatMessage WHERE messageId = ?", new String[] {"m-2"});
        ElvavoMessage later;
        try {
            assertTrue(cursor.moveToFirst());
            later = ElvavoMessage.fromCursor(cursor);
        } finally {
            cursor.close();
        }

        // The count returned is ignored; the assertions below rely only on the side effect of
        // marking messages up to m-1 as read.
        ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)).countMessagesSince("m-1");

        assertEquals(IM800Message.MessageStatus.INCOMING_READ, status("m-1"));
        assertEquals(IM800Message.MessageStatus.INCOMING_UNREAD, status("m-2"));
        assertEquals(IM800Message.MessageStatus.INCOMING_UNREAD, later.getChatMessage().getStatus());
    }

    /**
     * Reads the room's lastMessage column directly and returns null while the room row is absent,
     * so polling simply goes on.
     */
    private static String lastMessageId(ElvavoChatRoom room) {
        Cursor cursor = ElvavoCursorFactory.rawQuery(
                "SELECT lastMessage FROM ChatRoom WHERE roomId = ?", new String[] {room.getRoomId()});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static IM800Message.MessageStatus status(String messageId) {
        // A null result, as for a message not yet stored, gives a null status, which no poll
        // condition equals, so the wait retries.
        DBChatMessage message = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, false, new ManagedObjectContext());
        return message == null ? null : message.getStatus();
    }
}
