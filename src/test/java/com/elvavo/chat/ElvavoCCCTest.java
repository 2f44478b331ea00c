package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;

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
        assertTrue("created: " + answer, answer instanceof DBChannelChatRoom);

        DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news");
        assertNotNull(room);
        assertEquals("Alice News", room.getChannelName());
        assertEquals(ElvavoCCC$SubscribeStatus.Subscribed, room.getSubscribeStatus());
    }
}
