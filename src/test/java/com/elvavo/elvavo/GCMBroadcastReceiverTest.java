/*
 * Follows a legacy GCM push from broadcast to posted notification. An account is signed up, a
 * second account is created, and the test server is stopped; a chat room with the second account
 * is opened, and two pushes carrying text are broadcast. The deliver helper plays the host's part:
 * it sends the broadcast, idles the main looper so the receiver hands the push on as a
 * started-service intent, builds GCMIntentService from that intent and calls onHandleIntent
 * itself. Each push's text must then appear in a posted notification.
 */
package com.elvavo.elvavo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * Robolectric supplies the application, the looper and the started-service queue that deliver
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

    // A legacy GCM message push, with the chat server out of reach, is shown as a message notification.
    @Test
    public void gcmMessagePushShownAsNotificationWhenServerUnreachable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.startServer();
        String friend;
        try {
            // Sign-up and account creation need the server. It is stopped in finally, so it shuts
            // even if either call throws, and the pushes below meet no chat server.
            StandIn.signUp(server, "+85291230101", "Alice", "HK");
            friend = server.createAccount("+85291230102", "Bob", "bob-device")[0] + "@" + server.domain();
        } finally {
            server.stop();
        }
        // Opens the chat with the second account. Only the room's creation matters here, not its
        // return value.
        ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(friend));
        // The app loads its message notifications for the new chat (MessageTask records its tracking time).
        assertTrue(StandIn.waitFor(() -> PrefStore.getLongOrDefault("com.elvavo.message.last.timestamp", 0L) != 0L, 5_000));

        // The action, category and package address the broadcast to the app's own receiver for GCM
        // receive intents. The extras carry the push type, an id, the sender's jid and the text to
        // show.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("type", "c.m.n.i.m").putExtra("id", "gcm-1").putExtra("jid", friend)
                .putExtra("message", "Lunch tomorrow?");
        // The first push uses the short type name; the second, below, copies this intent and
        // changes the type, id and text.
        deliver(app, push);
        assertTrue("a notification shows the pushed text", NotificationSupport.posted("Lunch tomorrow?") != null);

        // A second push from the friend, with the type's long name, shows as the chat's latest message.
        deliver(app, new Intent(push).putExtra("type", "com.elvavo.notification.incoming.message")
                .putExtra("id", "gcm-2").putExtra("message", "Or dinner tonight?"));
        assertTrue("a notification shows the second pushed text", NotificationSupport.posted("Or dinner tonight?") != null);
    }

    private static void deliver(Application app, Intent push) {
        app.sendBroadcast(push);
        // Idling runs the receiver's onReceive. That is what puts the service intent on the
        // started-service list read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("push handed to GCMIntentService", started);

        // The service is only created, not started. onHandleIntent then runs on the test thread,
        // so the push is handled before the looper is idled for up to 16 seconds of scheduled
        // main-thread work.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }
}
