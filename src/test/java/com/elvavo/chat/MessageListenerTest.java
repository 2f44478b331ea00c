package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvavo.database.DBChatMessage;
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
public class MessageListenerTest {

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

    // Job 30: a text a contact sends arrives in its one-to-one room as an unread incoming message
    @Test
    public void incomingTextStoredInPeersRoom() throws Exception {
        peer.sendText(StandIn.client().getConfiguration().getUserName(), "m-1", "hi alice");
        DBChatMessage[] stored = new DBChatMessage[1];
        assertTrue(StandIn.waitFor(() -> (stored[0] = ManagedObjectFactory$ChatMessage.findOrCreateMessage(
                "m-1", false, false, new ManagedObjectContext())) != null, 10_000));
        assertEquals("hi alice", stored[0].getContent());
        assertEquals(new ElvavoChatMember(peer.jid).describe(), stored[0].getRoomId());
        assertEquals(IM800Message.MessageStatus.INCOMING_UNREAD, stored[0].getStatus());
    }
}
