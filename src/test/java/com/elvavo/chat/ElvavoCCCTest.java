/*
 * Tests ElvavoCCC's channel calls against a StandInServer that setUp starts before each test, with
 * a client connected, and tearDown stops after it. One test creates a channel through CallsSupport
 * and reads the stored DBChannelChatRoom back. The other has a peer create a channel and make the
 * client a publisher with a raw pubsub owner IQ. It then demotes the client and checks both the
 * server's subscriber record and the stored room.
 */
package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.type.ElvavoError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoCCCTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.connect(server, "+85291234567", "Alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The channel API creates a channel on the server; the owner's room is stored subscribed
    @Test
    public void createChannelStoresOwnersSubscribedRoom() {
        Object answer = CallsSupport.createChannel("alice_news", "Alice News");
        // The answer goes into the message, so a failure shows what came back in place of a room.
        assertTrue("created: " + answer, answer instanceof DBChannelChatRoom);

        DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news");
        assertNotNull(room);
        assertEquals("Alice News", room.getChannelName());
        assertEquals(ElvavoCCC$SubscribeStatus.Subscribed, room.getSubscribeStatus());
    }

    // An admin of a contact's channel steps down through the channel API; once it is done,
    // the stored room is read-only for the user
    @Test
    public void adminWhoStepsDownGetsReadOnlyRoom() throws Exception {
        String alice = StandIn.client().getConfiguration().getUserName();
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob")) {
            bob.createChannel("bob_news", "Bob News");
            // This owner IQ sets the client's subscription on the peer's node to publisher. That
            // change has to reach the client's stored room before the demotion below means
            // anything.
            bob.send("<iq type='set' to='pubsub.127.0.0.1' id='a1'><pubsub xmlns='http://jabber.org/protocol/pubsub#owner'>"
                    + "<subscriptions node='bob_news'><subscription jid='" + alice + "' subscription='publisher'/></subscriptions></pubsub></iq>");
            // The wait polls for up to 10 s until the stored room exists and is writable. Demoting
            // earlier could not show the change to read-only.
            assertTrue(StandIn.waitFor(() -> {
                DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "bob_news");
                return room != null && !room.isReadonly();
            }, 10000));

            // Only onDemoteAdministratorSuccess sets this flag. An error result leaves it false,
            // so the wait below times out and the test fails.
            boolean[] done = new boolean[1];
            ElvavoCCC.demoteChannelAdministrators("bob_news", new String[] {alice},
                    new ElvavoCCC$ChannelDemoteAdministratorResponseCallBack() {
                        @Override
                        public void onDemoteAdministratorSuccess(String channelId, String[] memberIds) {
                            done[0] = true;
                        }

                        @Override
                        public void onDemoteAdministratorResult(String channelId, String[] memberIds, ElvavoError error, String description) {
                        }
                    });
            assertTrue(StandIn.waitFor(() -> done[0], 10000));
            // After demotion the server must list the client as "member", and the stored room must
            // have turned read-only.
            assertEquals("member", server.channelSubscribers("bob_news").get(alice));
            assertTrue(ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "bob_news").isReadonly());
        }
    }
}
