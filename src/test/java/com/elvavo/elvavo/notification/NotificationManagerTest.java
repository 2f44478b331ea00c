package com.elvavo.elvavo.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    // An incoming chat message stored by the client's message listener is shown as a message notification.
    @Test
    public void incomingMessageShownAsNotification() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230011", "Alice", "HK");
            String friend = server.createAccount("+85291230012", "Bob", "bob-device")[0] + "@" + server.domain();

            NotificationSupport.receive(me.jid, friend, "msg-120", "See you at noon");
            assertTrue("message notification posted",
                    StandIn.waitFor(() -> NotificationSupport.posted("See you at noon") != null, 10_000));
            // The chats' group summary is posted in a channel the app created, as Android O and later need.
            android.app.NotificationManager system = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification[] summary = {null};
            assertTrue("summary posted", StandIn.waitFor(() -> (summary[0] = shadowOf(system).getNotification(51)) != null, 10_000));
            String channel = summary[0].getChannelId();
            assertTrue("summary channel " + channel, channel != null && system.getNotificationChannel(channel) != null);
        } finally {
            server.stop();
        }
    }

    // A GCM update, whose notifications are built outside the factory, loads nothing: before, its
    // missing container task failed the load, and the retry replayed GCM and failed again, over and over.
    @Test
    public void gcmUpdateLoadsNothing() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.signUp(server, "+85291230013", "Alice", "HK");
            ShadowLog.clear();
            NotificationManager.getInstance().update(NotificationType.GCM);
            Thread.sleep(1_500);
            assertTrue(String.valueOf(ShadowLog.getLogsForTag("ElvavoNotificationFactory")),
                    ShadowLog.getLogsForTag("ElvavoNotificationFactory").isEmpty());
        } finally {
            server.stop();
        }
    }
}
