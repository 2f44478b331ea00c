package com.elvavo.elvavo.notification;

import static org.junit.Assert.assertTrue;

import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    // Job 120: an incoming chat message stored by the client's message listener is shown as a message notification.
    @Test
    public void incomingMessageShownAsNotification() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230011", "Alice", "HK");
            String friend = server.createAccount("+85291230012", "Bob", "bob-device")[0] + "@" + server.domain();

            NotificationSupport.receive(me.jid, friend, "msg-120", "See you at noon");
            assertTrue("message notification posted",
                    StandIn.waitFor(() -> NotificationSupport.posted("See you at noon") != null, 10_000));
        } finally {
            server.stop();
        }
    }
}
