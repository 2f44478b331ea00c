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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

    // Job 118: a legacy GCM message push, with the chat server out of reach, is shown as a message notification.
    @Test
    public void gcmMessagePushShownAsNotificationWhenServerUnreachable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.startServer();
        String friend;
        try {
            StandIn.signUp(server, "+85291230101", "Alice", "HK");
            friend = server.createAccount("+85291230102", "Bob", "bob-device")[0] + "@" + server.domain();
        } finally {
            server.stop();
        }
        ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(friend));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("type", "c.m.n.i.m").putExtra("id", "gcm-1").putExtra("jid", friend)
                .putExtra("message", "Lunch tomorrow?");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("push handed to GCMIntentService", started);

        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        assertTrue("a notification shows the pushed text", NotificationSupport.posted("Lunch tomorrow?") != null);
    }
}
