package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.type.ElvavoError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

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

    /** Creates a channel through the SDK call and waits for its answer: the room, or the error. */
    static Object createChannel(String channelId, String title) {
        AtomicReference<Object> answer = new AtomicReference<>();
        ElvavoCCC.createChannel(channelId, title, "about " + title, ElvavoChatChannel$ChannelPrivacy.PUBLIC,
                new ElvavoCCC$CreateChannelChatRoomCallBack() {
                    @Override
                    public void onCreateSuccess(DBChannelChatRoom chatRoom) {
                        answer.set(chatRoom);
                    }

                    @Override
                    public void onCreateFailure(ElvavoError error, String description) {
                        answer.set(error);
                    }
                });
        StandIn.waitFor(() -> answer.get() != null, 10000);
        return answer.get();
    }

    // Job 150: the channel API creates a channel on the server; the owner's room is stored subscribed
    @Test
    public void createChannelStoresOwnersSubscribedRoom() {
        Object answer = createChannel("alice_news", "Alice News");
        assertTrue("created: " + answer, answer instanceof DBChannelChatRoom);

        DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news");
        assertNotNull(room);
        assertEquals("Alice News", room.getChannelName());
        assertEquals(ElvavoCCC$SubscribeStatus.Subscribed, room.getSubscribeStatus());
    }
}
