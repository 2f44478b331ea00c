package com.elvavo.elvavo.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsDismissBroadcastReceiverTest {

    // Swiping a message notification away records the time of the dismissed messages.
    @Test
    public void swipedMessageNotificationRecordsDismissalTime() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230071", "Alice", "HK");
            String friend = server.createAccount("+85291230072", "Bob", "bob-device")[0] + "@" + server.domain();
            NotificationSupport.receive(me.jid, friend, "msg-122", "Swipe me away");
            // The notification is posted from background work, so this polls for up to 10 s before
            // reading it.
            assertTrue(StandIn.waitFor(() -> NotificationSupport.posted("Swipe me away") != null, 10_000));
            Notification shown = NotificationSupport.posted("Swipe me away");

            // The host sends the notification's delete intent when the user swipes it away.
            shown.deleteIntent.send();
            // Idling runs the receiver that the pending intent triggered, so the preference is
            // written before it is read.
            shadowOf(Looper.getMainLooper()).idle();

            // A positive value shows that a time was written for the dismissed messages.
            assertTrue("dismissal time stored", PrefStore.getLong2("com.elvavo.message.last.cancelled.timestamp") > 0);
        } finally {
            server.stop();
        }
    }
}
