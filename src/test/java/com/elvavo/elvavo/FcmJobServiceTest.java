package com.elvavo.elvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.testsupport.DeviceJobScheduler;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FcmJobServiceTest {

    // An FCM message push, with the chat server out of reach, is shown as a message notification
    // titled with the sender.
    @Test
    public void messagePushShownAsNotificationWhenServerUnreachable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.startServer();
        String friend;
        try {
            StandIn.connect(server, "+85291230001", "Alice");
            friend = server.createAccount("+85291230002", "Bob", "bob-device")[0] + "@" + server.domain();
            // A chat with Bob, whose name the app fetches from the server (as the chat list shows it).
            ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(friend)).getDisplayName();
            assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.findByJid(friend) != null, 10_000));
        } finally {
            server.stop();
        }
        StandIn.client().disconnectChannel();
        assertTrue("connection lost", StandIn.waitFor(() -> !StandIn.client().isConnected(), 10_000));
        // The app loads its message notifications for the new chat (MessageTask records its tracking time).
        assertTrue(StandIn.waitFor(() -> PrefStore.getLongOrDefault("com.elvavo.message.last.timestamp", 0L) != 0L, 5_000));

        Bundle push = new Bundle();
        push.putString("type", "c.m.n.i.m");
        push.putString("id", "push-1");
        push.putString("jid", friend);
        push.putString("message", "Dinner at eight?");
        assertTrue(FirebaseMessagingService.deliver(app, push));
        // The host runs the work queued for FcmJobService.
        assertEquals(1, DeviceJobScheduler.runWork(72));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        List<Notification> posted = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue("a notification titled with the sender shows the pushed text: " + posted, posted.stream().anyMatch(
                n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Dinner at eight?")
                        && "Bob".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }

    // Each push runs the service anew (created, then destroyed when its work is done): the
    // connect listener its run registered is gone again afterwards, so the listeners do not pile up.
    @Test
    public void serviceRunsLeaveNoConnectListenerBehind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field field = ApplicationClass.class.getDeclaredField("connectListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(ApplicationClass.getInstance());
        int before = listeners.size();
        for (int run = 0; run < 2; run++) {
            Bundle push = new Bundle();
            push.putString("type", "c.m.n.i.m");
            FcmJobService.enqueue(app, push);
            assertEquals(1, DeviceJobScheduler.runWork(72));
        }
        assertEquals(before, listeners.size());
    }
}
