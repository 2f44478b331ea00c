package com.elvavo.elvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    // The chats' summary is posted once with each post of the message, not a second time, which alerts again.
    @Test
    @Config(shadows = CountingNotificationManager.class)
    public void summaryPostedOnceWithTheMessage() throws Exception {
        CountingNotificationManager.posted.clear();
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230014", "Alice", "HK");
            String friend = server.createAccount("+85291230015", "Bob", "bob-device")[0] + "@" + server.domain();

            NotificationSupport.receive(me.jid, friend, "msg-121", "Lunch at one");
            assertTrue(StandIn.waitFor(() -> CountingNotificationManager.posts("Lunch at one") > 0, 10_000));
            Thread.sleep(1_000);
            assertEquals(CountingNotificationManager.posts("Lunch at one"), CountingNotificationManager.posts(51));
        } finally {
            server.stop();
        }
    }

    // A listener taken off while loaded containers wait for the main thread drops them, and the
    // factory goes on loading for the listener set again: a new message reaches it.
    @Test
    public void listenerTakenOffBeforeDeliveryLoadsOnAfter() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230016", "Alice", "HK");
            String friend = server.createAccount("+85291230017", "Bob", "bob-device")[0] + "@" + server.domain();
            List<NotificationContainer> loaded = new CopyOnWriteArrayList<>();
            ElvavoNotificationFactory.ElvavoNotificationUpdateListener listener = loaded::add;
            ElvavoNotificationFactory factory = new ElvavoNotificationFactory();
            factory.setUpdateListener(listener);
            // The first load of every type has been handed to the main thread, which has not run it yet.
            Thread.sleep(1_000);
            factory.setUpdateListener(null);
            shadowOf(Looper.getMainLooper()).idle();
            factory.setUpdateListener(listener);

            NotificationSupport.receive(me.jid, friend, "msg-122", "Still there");
            assertTrue(StandIn.waitFor(() -> !loaded.isEmpty(), 10_000));
        } finally {
            server.stop();
        }
    }

    /** Counts every post, by id and by text. */
    @Implements(android.app.NotificationManager.class)
    public static class CountingNotificationManager extends ShadowNotificationManager {
        private static final List<android.util.Pair<Integer, Notification>> posted = new CopyOnWriteArrayList<>();

        @Implementation
        protected void notify(String tag, int id, Notification notification) {
            posted.add(android.util.Pair.create(id, notification));
            super.notify(tag, id, notification);
        }

        static long posts(int id) {
            return posted.stream().filter(p -> p.first == id).count();
        }

        static long posts(String text) {
            return posted.stream().filter(p -> String.valueOf(p.second.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)).count();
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
